// Stand-in for the Zendesk Support SDK's request list screen (not served).
package zendesk.support.requestlist

import android.content.Context
import android.content.Intent
import zendesk.core.StandInScreen

class RequestListActivity : StandInScreen() {
    class Builder {
        fun intent(context: Context) = Intent(context, RequestListActivity::class.java)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
