// Stand-in for the Facebook SDK's app events (a sign-in service's SDK, not rebuilt).
package com.facebook.appevents

import android.app.Application

class AppEventsLogger {
    companion object {
        @JvmStatic
        fun activateApp(application: Application) {}
    }
}
