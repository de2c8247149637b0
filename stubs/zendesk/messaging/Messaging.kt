// Stand-in for the Zendesk Messaging SDK (not served).
package zendesk.messaging

import android.content.Context
import android.content.Intent
import zendesk.core.StandInScreen

interface Engine

class MessagingActivity : StandInScreen() {
    class Builder {
        private val intent = Intent()
        /**
         * Stores only the count; the real screen converses through these engines.
         */
        fun withEngines(vararg engines: Engine): Builder = apply { intent.putExtra("engines", engines.size) }
        fun withBotLabelString(label: String): Builder = apply { intent.putExtra("botLabel", label) }
        fun show(context: Context) = context.startActivity(intent.setClass(context, MessagingActivity::class.java))
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
