/*
 * Bridges Facebook login to the club's Firebase sign-in. init registers one callback with the
 * given callback manager, and auth starts a login that asks for the email and public profile
 * permissions. The answer arrives only through that callback, so init runs before auth. On success
 * the access token becomes a Firebase credential; cancel and error report a Facebook failure to
 * the club screen, and error passes its message along.
 */
package com.quanevo.dominiclub.auth

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.auth.FacebookAuthProvider
import com.quanevo.dominiclub.DCActivity

/** Facebook login; its answer comes through the club screen's callback manager. */
object FacebookAuth {
    fun init(callbackManager: CallbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // With no club screen alive, the login result is dropped.
                val activity = DCActivity.sharedInstance() ?: return
                signInWithCredential(activity, FacebookAuthProvider.getCredential(result.accessToken.token), DCActivity.SIGN_IN_TYPE.FACEBOOK)
            }

            override fun onCancel() {
                DCActivity.sharedInstance()?.signInFailed(DCActivity.SIGN_IN_TYPE.FACEBOOK)
            }

            override fun onError(error: FacebookException) {
                DCActivity.sharedInstance()?.signInFailed(DCActivity.SIGN_IN_TYPE.FACEBOOK, error.message)
            }
        })
    }

    fun auth(activity: DCActivity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("email", "public_profile"))
    }
}
