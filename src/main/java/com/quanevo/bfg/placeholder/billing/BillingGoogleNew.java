package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;

public class BillingGoogleNew extends Billing {
    public BillingGoogleNew(Activity activity) {
    }

    @Override
    public void getPurchases() {}

    @Override
    public void requestDetails(String[] ids) {}

    @Override
    public void requestDetails(String[] ids, String productType) {}

    @Override
    public void purchase(String sku, String payload) {}

    @Override
    public void consume(String token) {}

    @Override
    public void acknowledge(String token) {}
}
