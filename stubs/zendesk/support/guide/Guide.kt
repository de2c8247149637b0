// Stand-in for the Zendesk Support SDK's help center screens (not served).
package zendesk.support.guide

import android.content.Context
import android.content.Intent
import zendesk.core.StandInScreen

class HelpCenterActivity : StandInScreen() {
    class Builder {
        fun intent(context: Context) = Intent(context, HelpCenterActivity::class.java)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}

class ViewArticleActivity : StandInScreen() {
    class Builder {
        fun intent(context: Context) = Intent(context, ViewArticleActivity::class.java)
    }

    companion object {
        /**
         * Takes no article; the real builder is given the article's id.
         */
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
