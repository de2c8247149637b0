// Stand-in for the Zendesk Support SDK's request screen (not served).
package zendesk.support.request

import android.content.Context
import android.content.Intent
import java.io.File
import zendesk.support.CustomField

class RequestActivity {
    class Builder {
        fun withFiles(vararg files: File): Builder = this
        fun withCustomFields(fields: List<CustomField>): Builder = this
        fun withRequestSubject(subject: String): Builder = this
        fun intent(context: Context): Intent? = null
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
