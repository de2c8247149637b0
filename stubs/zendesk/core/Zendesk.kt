// Stand-in for the Zendesk SDK's core (not served): it keeps the identity and gives the plain screens
// that stand in for the SDK's own.
package zendesk.core

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.TextView

interface Identity

class AnonymousIdentity(val name: String?, val email: String?) : Identity {
    override fun toString() = "$name <$email>"

    class Builder {
        private var name: String? = null
        private var email: String? = null
        fun withNameIdentifier(name: String): Builder = apply { this.name = name }
        fun withEmailIdentifier(email: String): Builder = apply { this.email = email }
        fun build(): Identity = AnonymousIdentity(name, email)
    }
}

object Zendesk {
    var identity: Identity? = null

    fun init(context: Context, url: String, appId: String, clientId: String) {}
}

/** A plain screen in place of one of the SDK's: it shows what it was given and the identity. */
open class StandInScreen : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras ?: Bundle()
        val lines = listOf(javaClass.simpleName) + extras.keySet().sorted().map { "$it: ${extras.get(it)}" } +
            "identity: ${Zendesk.identity}"
        setContentView(TextView(this).apply { text = lines.joinToString("\n"); setPadding(32, 32, 32, 32) })
    }
}
