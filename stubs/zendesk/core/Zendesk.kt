// Stand-in for the Zendesk SDK's core (not served).
package zendesk.core

import android.content.Context

interface Identity

class AnonymousIdentity {
    class Builder {
        fun withNameIdentifier(name: String): Builder = this
        fun withEmailIdentifier(email: String): Builder = this
        fun build(): Identity = object : Identity {}
    }
}

object Zendesk {
    fun init(context: Context, url: String, appId: String, clientId: String) {}
    fun setIdentity(identity: Identity) {}
}
