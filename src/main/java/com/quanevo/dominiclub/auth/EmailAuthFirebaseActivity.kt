/*
 * Reads the email and password fields and hands them to a Firebase sign-in or account-creation
 * call, chosen by the pressed button. Both buttons share onAuth, which takes that call as a
 * function reference. An empty field skips Firebase and reports an email sign-in failure to the
 * club screen. Otherwise the task's completion, bound to this activity, closes the screen on
 * success and passes the result to finishSignIn either way.
 */
package com.quanevo.dominiclub.auth

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.Helper
import com.quanevo.dominiclub.R

/** The email and password screen: signs a player in, or up; closes once that succeeded. */
class EmailAuthFirebaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.email_auth)
        val auth = Helper.getDominiClubFirebaseAuthInstance()
        findViewById<View>(R.id.signInBtn).setOnClickListener { onAuth(auth::signInWithEmailAndPassword) }
        findViewById<View>(R.id.signUpBtn).setOnClickListener { onAuth(auth::createUserWithEmailAndPassword) }
    }

    /**
     * The email is trimmed of surrounding spaces, but the password is used exactly as typed.
     */
    private fun email() = findViewById<EditText>(R.id.emailField).text.toString().trim()

    private fun password() = findViewById<EditText>(R.id.passwordField).text.toString()

    // An empty field fails here, as Firebase throws on it
    private fun onAuth(authWith: (String, String) -> Task<AuthResult>) {
        if (email().isEmpty() || password().isEmpty())
            DCActivity.sharedInstance()?.signInFailed(DCActivity.SIGN_IN_TYPE.EMAIL)
        else authWith(email(), password()).addOnCompleteListener(this) {
            if (it.isSuccessful)
                finish()
            finishSignIn(it, DCActivity.SIGN_IN_TYPE.EMAIL)
        }
    }
}
