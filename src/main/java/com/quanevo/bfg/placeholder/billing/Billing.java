package com.quanevo.bfg.placeholder.billing;

import com.quanevo.bfg.placeholder.GameActivity;

/**
 * The base of the store backends, which follow the activity's lifecycle as BillingService hands it
 * on. Each backend hands its purchase results to nativeBillingPurchase.
 */
public abstract class Billing extends ActivityObserver {
    public abstract void getPurchases();

    public abstract void requestDetails(String[] ids);

    public abstract void requestDetails(String[] ids, String productType);

    public abstract void purchase(String sku, String payload);

    public abstract void consume(String token);

    public abstract void acknowledge(String token);

    public void onMobileIntegrationInitialized() {}

    /**
     * Tells the game of a purchase result: nResponseCode is a Play Billing response code (the Amazon
     * and Galaxy backends pass the same codes), sku the product, or null when the store named none.
     * The request code and the signature are not used by the game.
     */
    public static void nativeBillingPurchase(int nRequestCode, int nResponseCode, String sku, String signature) {
        GameActivity.getGameActivity().nativeCheckPurchase(nResponseCode, sku == null ? null : new String[] { sku });
    }
}
