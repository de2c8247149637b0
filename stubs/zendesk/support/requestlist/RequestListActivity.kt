// Stand-in for the Zendesk Support SDK's request list screen (not served).
package zendesk.support.requestlist

import android.content.Context
import android.content.Intent

class RequestListActivity {
    class Builder {
        fun intent(context: Context): Intent? = null
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
