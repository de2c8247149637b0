/*
 * Runs Google sign-in in two halves. auth starts the Google sign-in screen with the GOOGLE sign-in
 * type's ordinal as the request code, so the club screen's result handler can route the answer to
 * processAuth. processAuth pulls the account from the returned intent, turns its ID token into a
 * Firebase credential and signs in. An ApiException is reported to the club screen as a Google
 * failure with its message.
 */
package com.quanevo.dominiclub.auth

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.GoogleAuthProvider
import com.quanevo.dominiclub.DCActivity

/** Google sign-in; its screen answers in DCActivity.onActivityResult. */
object GoogleAuth {
    fun auth(activity: DCActivity) {
        val client = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN)
        activity.startActivityForResult(client.signInIntent, DCActivity.SIGN_IN_TYPE.GOOGLE.ordinal)
    }

    fun processAuth(activity: DCActivity, resultCode: Int, data: Intent?) {
        try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            signInWithCredential(activity, GoogleAuthProvider.getCredential(account.idToken, null), DCActivity.SIGN_IN_TYPE.GOOGLE)
        } catch (e: ApiException) {
            activity.signInFailed(DCActivity.SIGN_IN_TYPE.GOOGLE, e.message)
        }
    }
}
