// Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt): its login screen, started for
// a result, signs in the Facebook account of this device (`account`) and answers through the
// CallbackManager that the activity's results are handed to.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).register(REQUEST_CODE) { resultCode, data ->
            val email = data?.getStringExtra(EXTRA_ACCOUNT)
            when {
                resultCode != Activity.RESULT_OK -> callback.onCancel()
                email == null -> callback.onError(FacebookException("No Facebook account on this device"))
                else -> callback.onSuccess(LoginResult(AccessToken("token-of-$email", email.hashCode().toString())))
            }
        }
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        activity.startActivityForResult(Intent("com.facebook.LOGIN").putExtra(EXTRA_ACCOUNT, account), REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 64206
        private const val EXTRA_ACCOUNT = "account"
        private val m_instance = LoginManager()
        /** The Facebook account (its email) signed in on this device; null for none. */
        @JvmStatic
        var account: String? = "player@mail.example"

        @JvmStatic
        fun getInstance() = m_instance
    }
}
