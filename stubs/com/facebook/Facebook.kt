// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): its start, the callback manager that
// hands activity results to the registered callbacks, and the types of a login's answer.
package com.facebook

import android.content.Context
import android.content.Intent

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

internal class CallbackManagerImpl : CallbackManager {
    private val m_callbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    fun register(requestCode: Int, callback: (Int, Intent?) -> Unit) {
        m_callbacks[requestCode] = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = m_callbacks[requestCode] ?: return false
        callback(resultCode, data)
        return true
    }
}

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

class FacebookException(message: String) : RuntimeException(message)

class AccessToken(val token: String, val userId: String)

object FacebookSdk {
    @JvmStatic
    fun sdkInitialize(context: Context) {}
}
