// Stand-in for the Zoho Desk portal SDK (not served): it keeps the portal and the signed-in user in the
// app's preferences, and its portal is a plain screen that shows them.
package com.zoho.desk.asap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

class ZohoDeskPortalSDK private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("zohodesk_portal", Context.MODE_PRIVATE)

    interface SetUserCallback {
        fun onUserSetSuccess()
    }

    fun initDesk(orgId: Long, appId: String) = prefs.edit().putString("portal", "$orgId/$appId").apply()

    fun isUserSignedIn() = prefs.contains("user")

    fun setUserToken(token: String, callback: SetUserCallback) {
        prefs.edit().putString("user", token).apply()
        callback.onUserSetSuccess()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = ZohoDeskPortalSDK(context)
    }
}

class ZDPortalHome : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("zohodesk_portal", MODE_PRIVATE)
        setContentView(TextView(this).apply {
            text = "Zoho Desk portal ${prefs.getString("portal", "")}\nuser: ${prefs.getString("user", "")}"
            setPadding(32, 32, 32, 32)
        })
    }

    companion object {
        @JvmStatic
        fun show(activity: Activity) = activity.startActivity(Intent(activity, ZDPortalHome::class.java))
    }
}
