// Stand-in for the YooKassa payments SDK (not served).
package ru.yoomoney.sdk.kassa.payments

import android.content.Intent

object Checkout {
    class TokenizationResult(val paymentToken: String)

    @JvmStatic
    fun createTokenizationResult(data: Intent): TokenizationResult = TokenizationResult("")
}
