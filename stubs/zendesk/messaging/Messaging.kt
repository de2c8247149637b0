// Stand-in for the Zendesk Messaging SDK (not served).
package zendesk.messaging

import android.content.Context

interface Engine

class MessagingActivity {
    class Builder {
        fun withEngines(vararg engines: Engine): Builder = this
        fun withBotLabelString(label: String): Builder = this
        fun show(context: Context) {}
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
