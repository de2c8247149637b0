// Stand-in for Firebase Authentication (firebase-auth is not served).
package com.google.firebase.auth

import com.google.firebase.FirebaseApp

class FirebaseUser(private val uid: String) {
    fun getUid(): String = uid
}

class FirebaseAuth {
    var currentUser: FirebaseUser? = null

    fun signOut() {
        currentUser = null
    }

    companion object {
        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseAuth = FirebaseAuth()
    }
}
