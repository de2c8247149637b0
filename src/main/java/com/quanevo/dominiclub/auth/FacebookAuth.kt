package com.quanevo.dominiclub.auth

import com.facebook.CallbackManager
import com.quanevo.dominiclub.DCActivity

object FacebookAuth {
    fun init(callbackManager: CallbackManager) {}

    fun auth(activity: DCActivity) {}
}
