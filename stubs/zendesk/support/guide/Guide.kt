// Stand-in for the Zendesk Support SDK's help center screens (not served).
package zendesk.support.guide

import android.content.Context
import android.content.Intent

class HelpCenterActivity {
    class Builder {
        fun intent(context: Context): Intent? = null
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}

class ViewArticleActivity {
    class Builder {
        fun intent(context: Context): Intent? = null
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
