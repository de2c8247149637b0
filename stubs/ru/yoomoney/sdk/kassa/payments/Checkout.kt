// Stand-in for the YooKassa payments SDK (not served). Its tokenization screen takes no payment
// details: it answers cancelled unless a test's own call has set payments paid, and then gives a
// new payment token.
package ru.yoomoney.sdk.kassa.payments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency
import java.util.UUID

class Amount(val value: BigDecimal, val currency: Currency)

enum class SavePaymentMethod { ON, OFF, USER_SELECTS }

class PaymentParameters(
    val amount: Amount,
    val title: String,
    val subtitle: String,
    val clientApplicationKey: String,
    val shopId: String,
    val savePaymentMethod: SavePaymentMethod,
    val customerId: String? = null,
)

object Checkout {
    internal const val EXTRA_TOKEN = "paymentToken"

    /** For tests: whether the tokenization screen's payments go through. */
    @JvmStatic
    var paid = false

    class TokenizationResult(val paymentToken: String)

    @JvmStatic
    fun createTokenizeIntent(context: Context, paymentParameters: PaymentParameters): Intent =
        Intent(context, TokenizationActivity::class.java)

    @JvmStatic
    fun createTokenizationResult(data: Intent): TokenizationResult =
        TokenizationResult(data.getStringExtra(EXTRA_TOKEN)!!)
}

class TokenizationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Checkout.paid) setResult(RESULT_OK, Intent().putExtra(Checkout.EXTRA_TOKEN, UUID.randomUUID().toString()))
        else setResult(RESULT_CANCELED)
        finish()
    }
}
