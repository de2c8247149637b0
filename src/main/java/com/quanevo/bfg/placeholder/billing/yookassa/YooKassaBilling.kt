package com.quanevo.bfg.placeholder.billing.yookassa

import android.app.Activity
import android.content.Intent
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.quanevo.bfg.placeholder.billing.Billing
import com.quanevo.bfg.placeholder.billing.StoreItem
import com.quanevo.cc5.R
import ru.yoomoney.sdk.kassa.payments.Amount
import ru.yoomoney.sdk.kassa.payments.Checkout
import ru.yoomoney.sdk.kassa.payments.PaymentParameters
import ru.yoomoney.sdk.kassa.payments.SavePaymentMethod
import java.math.BigDecimal
import java.util.Currency

/**
 * Pays for one store item through YooKassa. storeItem's price is whole rubles, as BillingService
 * leaves it. The tokenization screen (request code 1) takes the player's payment details; a paid
 * result gives the payment token, which stands as the transaction id. BillingService hands over
 * the results of request codes 1 and 2 alike. A cancelled checkout goes to the game as a cancel, as
 * a cancelled Google Play purchase does; any other outcome ends the purchase unpaid.
 */
class YooKassaBilling(private val activity: Activity, private val storeItem: StoreItem, private val customerId: String?) {
    private var onComplete: ((String, String) -> Unit)? = null

    fun purchase(onComplete: ((String, String) -> Unit)?) {
        this.onComplete = onComplete
        val parameters = PaymentParameters(
            amount = Amount(BigDecimal(storeItem.price), Currency.getInstance(storeItem.currency)),
            title = storeItem.productName,
            subtitle = storeItem.description,
            clientApplicationKey = activity.getString(R.string.yookassa_client_application_key),
            shopId = activity.getString(R.string.yookassa_shop_id),
            savePaymentMethod = SavePaymentMethod.OFF,
            customerId = customerId,
        )
        activity.startActivityForResult(Checkout.createTokenizeIntent(activity, parameters), 1)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            onComplete?.invoke(Checkout.createTokenizationResult(data).paymentToken, storeItem.sku)
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Billing.nativeBillingPurchase(-1, BillingResponseCode.USER_CANCELED, storeItem.sku, null)
        }
    }
}
