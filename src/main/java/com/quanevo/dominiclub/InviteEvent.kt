package com.quanevo.dominiclub

import android.app.Activity

object InviteEvent {
    fun sendAnalytics(activity: Activity, event: String, json: String) {}
}
