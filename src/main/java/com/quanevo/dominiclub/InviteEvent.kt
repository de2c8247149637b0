package com.quanevo.dominiclub

import android.app.Activity
import com.quanevo.analytics.AppAnalytics.EventInterpreter

/** The club's analytics events, sent through the game's analytics. */
object InviteEvent {
    fun sendAnalytics(activity: Activity, event: String, json: String) {
        EventInterpreter.sendAnalyticsJson(activity, event, json)
    }
}
