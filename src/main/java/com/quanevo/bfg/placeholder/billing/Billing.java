package com.quanevo.bfg.placeholder.billing;

/**
 * The base of the store backends.
 */
public abstract class Billing {
    public abstract void getPurchases();

    public abstract void requestDetails(String[] ids);

    public abstract void requestDetails(String[] ids, String productType);

    public abstract void purchase(String sku, String payload);

    public abstract void consume(String token);

    public abstract void acknowledge(String token);

    public void onCreate() {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onMobileIntegrationInitialized() {}

    public static void nativeBillingPurchase(int nRequestCode, int nResponseCode, String sku, String signature) {
    }
}
