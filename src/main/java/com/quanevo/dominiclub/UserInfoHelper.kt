package com.quanevo.dominiclub

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.FirebaseUser

class UserInfoHelper(activity: FragmentActivity, onInit: () -> Unit) {
    companion object {
        val crtFirebaseUser: FirebaseUser? get() = null

        fun getCrtUserId(): String = ""

        fun saveUserId(userId: String) {}

        fun deleteUserId(activity: Activity, onDone: () -> Unit) {}

        fun isLoggedIn(): Boolean = false
    }
}
