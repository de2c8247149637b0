package com.quanevo.bfg.placeholder.billing;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameNativeMsgProcessor;

import org.json.JSONObject;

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

    /** Tells the game of a product (message 5000): its price as the store shows it, and as a plain decimal. */
    protected static void pushProductInfo(String sku, String price, String priceDecimal, String currencySymbol) {
        try {
            JSONObject jInfo = new JSONObject();
            jInfo.put("price", price);
            jInfo.put("price_decimal", priceDecimal);
            jInfo.put("currency_symbol", currencySymbol);
            GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.MSG_PRODUCT_INFO, sku, jInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
