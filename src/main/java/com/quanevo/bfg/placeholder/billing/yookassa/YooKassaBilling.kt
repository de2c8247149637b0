package com.quanevo.bfg.placeholder.billing.yookassa

import android.app.Activity
import android.content.Intent
import com.quanevo.bfg.placeholder.billing.StoreItem

class YooKassaBilling(private val activity: Activity, private val storeItem: StoreItem, private val customerId: String?) {
    fun purchase(onComplete: ((String, String) -> Unit)?) {}

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
