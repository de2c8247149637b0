package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The Amazon Appstore through its SDK; MyPurchasingListener gets every answer. The listener
 * fulfils each receipt itself, so consume and acknowledge have nothing to do here.
 */
public class BillingAmazon extends Billing {
    private final Activity m_Activity;

    public BillingAmazon(Activity activity) {
        m_Activity = activity;
    }

    @Override
    public void getPurchases() {
        PurchasingService.getPurchaseUpdates(false);
    }

    @Override
    public void requestDetails(String[] ids) {
        PurchasingService.getProductData(new HashSet<>(Arrays.asList(ids)));
    }

    /** Amazon asks for products of every type at once. */
    @Override
    public void requestDetails(String[] ids, String productType) {
        requestDetails(ids);
    }

    /** Amazon keeps no payload. */
    @Override
    public void purchase(String sku, String payload) {
        PurchasingService.purchase(sku);
    }

    @Override
    public void consume(String token) {}

    @Override
    public void acknowledge(String token) {}

    @Override
    public void onCreate() {
        PurchasingService.registerListener(m_Activity.getApplicationContext(), new MyPurchasingListener());
        PurchasingService.getUserData();
        getPurchases();
    }
}
