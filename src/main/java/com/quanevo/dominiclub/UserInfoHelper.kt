/*
 * Tracks the club's player: the current user of the club's Firebase app, and a user id kept in the
 * club's preferences until logout. The state lives in the companion, so every part of the app
 * reads the same id. Each new helper reloads that id from the preferences, then calls onInit.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.FirebaseUser

/**
 * The club's player: the user of the club's Firebase app and the user id saved on the device, which
 * stays there until logout.
 */
class UserInfoHelper(activity: FragmentActivity, onInit: () -> Unit) {
    init {
        m_prefs = activity.getSharedPreferences(Helper.m_secondFirebaseName, Context.MODE_PRIVATE)
        // A missing key gives "", which isLoggedIn reads as logged out.
        m_crtUserId = m_prefs?.getString(m_userIdKey, "") ?: ""
        onInit()
    }

    companion object {
        private const val m_userIdKey = "userId"
        /**
         * Null until the first helper is built; before then, saveUserId and deleteUserId change
         * only the id in memory.
         */
        private var m_prefs: SharedPreferences? = null
        private var m_crtUserId = ""

        /**
         * Read from the auth instance on each access, so it is never out of date.
         */
        val crtFirebaseUser: FirebaseUser?
            get() = Helper.getDominiClubFirebaseAuthInstance().currentUser

        fun getCrtUserId(): String = m_crtUserId

        fun saveUserId(userId: String) {
            m_crtUserId = userId
            m_prefs?.edit()?.putString(m_userIdKey, userId)?.apply()
        }

        fun deleteUserId(activity: Activity, onDone: () -> Unit) {
            m_crtUserId = ""
            m_prefs?.edit()?.remove(m_userIdKey)?.apply()
            // onDone runs on the UI thread after the id is cleared.
            activity.runOnUiThread(onDone)
        }

        fun isLoggedIn(): Boolean = m_crtUserId.isNotEmpty()
    }
}
