// Stand-in for the Facebook SDK (a sign-in service, not rebuilt).
package com.facebook

import android.content.Context
import android.content.Intent

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
        }
    }
}

object FacebookSdk {
    @JvmStatic
    fun sdkInitialize(context: Context) {}
}
