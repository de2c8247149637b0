package com.quanevo.dominiclub

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import java.util.Objects

class ApplicationSelectorReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            // A null extras bundle throws here and is handled by the catch below. An empty bundle
            // sends nothing.
            val extras = Objects.requireNonNull(intent.extras)
            if (extras.isEmpty == false) {
                val params = HashMap<String?, Any?>()
                params[ServerHelper.EventParam.UNUQIE_ID.fieldName] = UserInfoHelper.getCrtUserId()
                params[ServerHelper.EventParam.INVITE_CODE.fieldName] = Helper.getInviteCode()
                val jsonStr = Gson().toJson(params)
                // A receiver's context is never an Activity: the event goes through the club screen
                // that shared, and the catch below absorbs its absence too.
                InviteEvent.sendAnalytics(DCActivity.sharedInstance()!!, ServerHelper.Events.INVITE_FRIENDS.fieldName, jsonStr)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("ApplicationSelectorReceiver", "Error: collection is null! Please, debugging.\n" + Unit)
        }
    }
}
