package com.quanevo.dominiclub.auth

import android.content.Intent
import com.quanevo.dominiclub.DCActivity

object GoogleAuth {
    fun auth(activity: DCActivity) {}

    fun processAuth(activity: DCActivity, resultCode: Int, data: Intent?) {}
}
