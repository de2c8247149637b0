// Stand-in for Google Sign-In (play-services-auth, a sign-in service, not rebuilt): its sign-in screen,
// started for a result, picks the Google account of this device (`account`); the account and its ID
// token are the served GoogleSignInAccount of play-services-base.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject

class GoogleSignInClient internal constructor() {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra(EXTRA_ACCOUNT, GoogleSignIn.account)
}

private const val EXTRA_ACCOUNT = "account"

object GoogleSignIn {
    /** The Google account (its email) on this device; null for none. */
    @JvmStatic
    var account: String? = "player@gmail.com"

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient()

    /** The answer of the sign-in screen: no account is a cancelled sign-in (status 12501). */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra(EXTRA_ACCOUNT)
            ?: return Tasks.forException(ApiException(Status(12501, "Sign in cancelled")))
        // The library's own stored form of an account
        val json = JSONObject().put("id", email.hashCode().toString()).put("tokenId", "id-token-of-$email")
            .put("email", email).put("obfuscatedIdentifier", email.hashCode().toString()).put("expirationTime", Long.MAX_VALUE.toString()).put("grantedScopes", JSONArray())
        return Tasks.forResult(GoogleSignInAccount.zab(json.toString()))
    }
}
