/*
 * Picks one store billing backend from StorePlatform at construction and forwards purchases,
 * queries and lifecycle events to it; when no platform matches, every forwarding call does
 * nothing. Ruble-priced items on Google Play take a YooKassa path instead. purchaseInGameStoreItem
 * rewrites the item's currency and price, then starts a YooKassaBilling built for that item and
 * the current customerId. Activity results with request codes 1 or 2 go to the most recently
 * created YooKassaBilling. isNotForYooKassa lets callers test the same ruble rule in advance, with
 * the YOOKASSA build flag added.
 */
package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.content.Intent
import com.quanevo.bfg.placeholder.StorePlatform
import com.quanevo.bfg.placeholder.billing.yookassa.YooKassaBilling
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.quanevo.cc5.BuildConfig
import ru.yoomoney.sdk.kassa.payments.Checkout

class BillingService(private val activity: Activity) : ActivityObserver() {
    val name: String? = null
    val currency: String? = null
    private var billingService: Billing? = null
    private var billingYooMoney: YooKassaBilling? = null
    /**
     * Read when a YooKassa purchase is created, so it must be set before purchaseInGameStoreItem
     * for it to take effect.
     */
    var customerId: String? = null
    init {
        // Platforms not listed leave billingService null, so all forwarding methods below do
        // nothing.
        when (StorePlatform.storePlatformType) {
            StorePlatform.StorePlatformType.GOOGLE_PLAY -> {
                billingService = BillingGoogleNew(activity);
            }
            StorePlatform.StorePlatformType.AMAZON_APPSTORE -> {
                billingService = BillingAmazon(activity);
            }
            StorePlatform.StorePlatformType.GALAXY_STORE -> {
                billingService = BillingGalaxyStore();
            }
            else -> {}
        }
    }

    fun getPurchases() {
        if (billingService != null) billingService!!.getPurchases()
    }

    fun requestDetails(ids: Array<String>?) {
        if (billingService != null) billingService!!.requestDetails(ids)
    }

    fun requestDetails(ids: Array<String>?, productType: String) {
        if (billingService != null) billingService!!.requestDetails(ids, productType)
    }

    fun purchase(sku: String?, payload: String?) {
        if (billingService != null) billingService!!.purchase(sku, payload)
    }

    fun consume(token: String?) {
        if (billingService != null) billingService!!.consume(token)
    }

    fun acknowledge(token: String?) {
        if (billingService != null) billingService!!.acknowledge(token)
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onPause() {
        if (billingService != null) {
            billingService!!.onPause()
        }
    }

    override fun onResume() {
        if (billingService != null) {
            billingService!!.onResume()
        }
    }

    override fun onCreate() {
        if (billingService != null) {
            billingService!!.onCreate()
        }
    }

    override fun onStart() {
        if (billingService != null) {
            billingService!!.onStart()
        }
    }

    override fun onStop() {
        if (billingService != null) {
            billingService!!.onStop()
        }
    }

    override fun onDestroy() {
        if (billingService != null) {
            billingService!!.onDestroy()
        }
    }

    override fun onNewIntent(intent: Intent?) {}
    fun onMobileIntegrationInitialized() {
        if (billingService != null) {
            billingService!!.onMobileIntegrationInitialized()
        }
    }

    /**
     * Codes 1 and 2 are forwarded the same way; if no YooKassa purchase has been started yet, the
     * result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //YOOKASSA
        when (requestCode) {
            1 -> {
                if (billingYooMoney != null) billingYooMoney!!.onActivityResult(
                    requestCode,
                    resultCode,
                    data
                )
            }

            2 -> {
                if (billingYooMoney != null) billingYooMoney!!.onActivityResult(
                    requestCode,
                    resultCode,
                    data
                )
            }
        }
    }

    /**
     * Returns false only when the build flag is on, the platform is Google Play, and the currency
     * contains ₽ or RUB; for example, "₽" with the flag on gives false, while an empty currency
     * gives true.
     */
    fun isNotForYooKassa(storeItem: StoreItem): Boolean {
        if (!BuildConfig.YOOKASSA_BILLING) return true
        if (!StorePlatform.googlePlay) return true
        if (storeItem.currency.isEmpty()) return true
        return !(storeItem.currency.contains("₽") || storeItem.currency.contains("RUB"))
    }

    /**
     * Turns a displayed price into bare digits. For example, "1 299,00 ₽" with a non-breaking
     * space loses the space and "₽" to become "1299,00". It then loses ",00" to become "1299", and
     * the final separator removal leaves "1299".
     */
    private fun formatPrice(storeItem: StoreItem) {
        storeItem.price =
            storeItem.price.replace("\u00a0", "").replace("\u202f", "").replace("RUB", "").replace("₽", "")
        // At most one suffix is removed, the first that matches; for example, "150.0" becomes
        // "150".
        val suffixes = listOf(".00", ",00", ".0", ",0")
        for (suffix in suffixes) {
            if (storeItem.price.endsWith(suffix)) {
                storeItem.price = storeItem.price.removeSuffix(suffix)
                break
            }
        }
        storeItem.price =
            storeItem.price.replace(",", "").replace(".", "") // leave only the digits
    }

    fun purchaseInGameStoreItem(
        storeItem: StoreItem,
        srProductInfoJson: String,
        onComplete: ((String, String) -> Unit)?,
    ) {
        // The item passed in is changed in place (currency set to "RUB", price reformatted), so
        // the caller sees the new values afterward.
        if (StorePlatform.googlePlay
            && storeItem.currency.isNotEmpty()
            && (storeItem.currency.contains("₽") || storeItem.currency.contains("RUB"))
        ) {
            storeItem.currency = "RUB"
            formatPrice(storeItem)
            // Each ruble purchase replaces the previous YooKassaBilling, and onActivityResult
            // routes results to this newest one.
            billingYooMoney = YooKassaBilling(activity, storeItem, customerId)
            billingYooMoney!!.purchase(onComplete)
            return
        }
        // Items not priced in rubles go to the platform backend, with the product info JSON sent
        // as the purchase payload.
        purchase(storeItem.sku, srProductInfoJson);
    }

    private fun showToken(data: Intent?) {
        if (data != null) {
            Checkout.createTokenizationResult(data).paymentToken
            helperFuncs.showToast("Успешно!")
        } else {
            showError()
        }
    }

    private fun showError() {
        helperFuncs.showToast("Ошибка!")
    }
}
