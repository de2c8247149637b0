package com.quanevo.dominiclub.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.Helper

/** Signs in to the club's Firebase app with a provider's credential. */
internal fun signInWithCredential(activity: DCActivity, credential: AuthCredential, signInType: DCActivity.SIGN_IN_TYPE) {
    Helper.getDominiClubFirebaseAuthInstance().signInWithCredential(credential)
        .addOnCompleteListener(activity) { finishSignIn(it, signInType) }
}

/** Ends a sign-in in the club screen: a login, and a registration for a new player, or a failure. */
internal fun finishSignIn(task: Task<AuthResult>, signInType: DCActivity.SIGN_IN_TYPE) {
    val activity = DCActivity.sharedInstance() ?: return
    if (!task.isSuccessful) {
        activity.signInFailed(signInType, task.exception?.message)
        return
    }
    activity.onLogin()
    if (task.result.additionalUserInfo.isNewUser)
        activity.onRegistration(signInType.ordinal, false)
}
