// Stand-in for Firebase Authentication (firebase-auth is not served): the accounts of the project, kept
// in memory, email and password ones and those of a provider's credential; one signed-in user per app.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseUser(private val uid: String, val email: String?) {
    fun getUid(): String = uid
}

class AdditionalUserInfo(val isNewUser: Boolean)

class AuthResult(val user: FirebaseUser, val additionalUserInfo: AdditionalUserInfo)

// A provider's token is of its account ("...-of-<email>" from the Facebook and Google stand-ins), whose email Firebase takes
class AuthCredential(val provider: String, val token: String) {
    val email get() = token.substringAfter("-of-", "").ifEmpty { null }
}

class FirebaseAuthException(val errorCode: String, message: String) : Exception(message)

object FacebookAuthProvider {
    @JvmStatic
    fun getCredential(accessToken: String) = AuthCredential("facebook.com", accessToken)
}

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential("google.com", idToken ?: accessToken ?: "")
}

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signOut() {
        currentUser = null
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(m_users) {
        requireNotEmpty(email, password)
        val user = m_users[email]
        when {
            user == null -> failed("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")
            m_passwords[email] != password -> failed("ERROR_WRONG_PASSWORD", "The password is invalid.")
            else -> signIn(user, false)
        }
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(m_users) {
        requireNotEmpty(email, password)
        when {
            !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) -> failed("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
            m_users.containsKey(email) -> failed("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
            password.length < 6 -> failed("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more.")
            else -> {
                m_passwords[email] = password
                signIn(newUser(email, email), true)
            }
        }
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = synchronized(m_users) {
        val key = credential.provider + ":" + credential.token
        if (credential.token.isEmpty())
            return failed("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.")
        val user = m_users[key]
        if (user != null) signIn(user, false) else signIn(newUser(key, credential.email), true)
    }

    private fun newUser(key: String, email: String?): FirebaseUser {
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28), email)
        m_users[key] = user
        return user
    }

    // As the SDK, an empty email or password throws at once
    private fun requireNotEmpty(vararg values: String) = require(values.none { it.isEmpty() }) { "Given String is empty or null" }

    private fun signIn(user: FirebaseUser, isNewUser: Boolean): Task<AuthResult> {
        currentUser = user
        return Tasks.forResult(AuthResult(user, AdditionalUserInfo(isNewUser)))
    }

    private fun failed(code: String, message: String): Task<AuthResult> = Tasks.forException(FirebaseAuthException(code, message))

    companion object {
        private val m_instances = HashMap<String, FirebaseAuth>()
        // An account's key: its email, or the provider and the credential's token
        private val m_users = HashMap<String, FirebaseUser>()
        private val m_passwords = HashMap<String, String>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseAuth = synchronized(m_instances) { m_instances.getOrPut(app.name) { FirebaseAuth() } }

        /** The email of an account, as a server of the project reads it; null for none. */
        @JvmStatic
        fun getUserEmail(uid: String): String? = synchronized(m_users) { m_users.values.find { it.getUid() == uid }?.email }
    }
}
