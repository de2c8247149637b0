// Stand-in for the Zendesk Support SDK's request screen (not served).
package zendesk.support.request

import android.content.Context
import android.content.Intent
import java.io.File
import zendesk.core.StandInScreen
import zendesk.support.CustomField

class RequestActivity : StandInScreen() {
    class Builder {
        private val intent = Intent()
        /**
         * Only the paths are shown; the real builder attaches these files to the new request.
         */
        fun withFiles(vararg files: File): Builder =
            apply { intent.putStringArrayListExtra("attachments", files.mapTo(ArrayList()) { it.path }) }
        fun withCustomFields(fields: List<CustomField>): Builder =
            apply { intent.putStringArrayListExtra("customFields", fields.mapTo(ArrayList()) { "${it.id}: ${it.value}" }) }
        fun withRequestSubject(subject: String): Builder = apply { intent.putExtra("subject", subject) }
        fun intent(context: Context): Intent = intent.setClass(context, RequestActivity::class.java)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
