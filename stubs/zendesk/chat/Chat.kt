// Stand-in for the Zendesk Chat SDK (not served).
package zendesk.chat

import android.content.Context

class PushNotificationsProvider {
    fun registerPushToken(token: String) {}
}

class ChatProviders {
    fun pushNotificationsProvider(): PushNotificationsProvider? = null
}

object Chat {
    fun init(context: Context, accountKey: String, appId: String) {}
    fun providers(): ChatProviders = ChatProviders()
}
