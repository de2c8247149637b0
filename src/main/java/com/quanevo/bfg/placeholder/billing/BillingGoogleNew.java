/*
 * Connects the game to Google Play Billing. Every request goes through whenReady, which runs it at
 * once on a ready client, or queues it and opens one connection for the whole queue. purchase
 * looks the product up again and launches the billing flow; the result arrives in
 * onPurchasesUpdated, which hands paid purchases to bought. bought reports them to the game and
 * keeps them in m_Purchases, so later consume and acknowledge calls can turn a product or order id
 * into a purchase token. m_PurchasingSku holds the one purchase still unanswered, so a failure at
 * any step is reported for it at most once.
 */
package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;


import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Google Play through the Play Billing library. Each call waits for the connection to the Play
 * Store; when it fails (no Play Store on the device) nothing is asked, and a purchase under way is
 * answered with the failure's code. Bought products go to the game through nativeBillingPurchase;
 * the game consumes and acknowledges them by product id, order id or purchase token.
 */
public class BillingGoogleNew extends Billing implements PurchasesUpdatedListener, BillingClientStateListener,
        ProductDetailsResponseListener {
    private static final String TAG = "BillingGoogleNew";

    private final Activity m_Activity;
    private final BillingClient m_BillingClient;
    /**
     * Tasks waiting for the connection, guarded by its own lock; the task that makes the queue one
     * long is the one that starts the connection.
     */
    private final List<Runnable> m_Waiting = new ArrayList<>();
    /**
     * Paid purchases not yet consumed, searched by tokenOf. The list is synchronized, but
     * iterating over it still needs a lock taken by hand.
     */
    private final List<Purchase> m_Purchases = Collections.synchronizedList(new ArrayList<>());
    /**
     * The product of the purchase in progress, or null when no purchase is waiting for an answer.
     */
    private String m_PurchasingSku;

    public BillingGoogleNew(Activity activity) {
        m_Activity = activity;
        m_BillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
    }

    /**
     * Only the caller that finds the queue empty starts the connection, so a burst of calls opens
     * it once and all of their tasks run in onBillingSetupFinished.
     */
    private void whenReady(Runnable task) {
        if (m_BillingClient.isReady()) {
            task.run();
            return;
        }
        boolean bConnect;
        synchronized (m_Waiting) {
            m_Waiting.add(task);
            bConnect = m_Waiting.size() == 1;
        }
        if (bConnect) m_BillingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        Log.d(TAG, "setup: " + result.getResponseCode() + " " + result.getDebugMessage());
        // The queue is copied and cleared under the lock, and the tasks run outside it; the next
        // whenReady on a disconnected client then starts a fresh connection.
        List<Runnable> tasks;
        synchronized (m_Waiting) {
            tasks = new ArrayList<>(m_Waiting);
            m_Waiting.clear();
        }
        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (Runnable task : tasks) task.run();
        } else {
            // On a failed setup the queued tasks are dropped, and only a waiting purchase is
            // answered, with the setup's own response code.
            purchaseFailed(result.getResponseCode());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logged: the client then reports not ready, so the next whenReady tries to connect
        // again.
        Log.d(TAG, "disconnected");
    }

    /**
     * m_PurchasingSku is cleared before reporting, so a second failure for the same purchase sends
     * nothing. With no purchase waiting, the code is dropped.
     */
    private void purchaseFailed(int nResponseCode) {
        String sku = m_PurchasingSku;
        m_PurchasingSku = null;
        if (sku != null) nativeBillingPurchase(-1, nResponseCode, sku, null);
    }

    /**
     * Builds one query entry per id, all of the same product type.
     */
    private QueryProductDetailsParams query(String[] ids, String productType) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
        }
        return QueryProductDetailsParams.newBuilder().setProductList(products).build();
    }

    @Override
    public void getPurchases() {
        whenReady(() -> m_BillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    // Purchases the store still returns are passed to bought, so they reach the
                    // game again after a restart; on an error nothing is sent.
                    if (result.getResponseCode() == BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) bought(purchase);
                    }
                }));
    }

    @Override
    public void requestDetails(String[] ids) {
        requestDetails(ids, BillingClient.ProductType.INAPP);
    }

    @Override
    public void requestDetails(String[] ids, String productType) {
        if (ids == null || ids.length == 0) return;
        whenReady(() -> m_BillingClient.queryProductDetailsAsync(query(ids, productType), this));
    }

    /** Sends the game message 5000 for each product. */
    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
        for (ProductDetails details : list) {
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            // Products without a one-time offer, such as subscriptions, are skipped.
            if (offer == null) continue;
            // The plain price comes from micros: 1990000 micros at scale 6 is 1.990000, which
            // strips to "1.99". The symbol is looked up from the ISO currency code.
            pushProductInfo(details.getProductId(), offer.getFormattedPrice(), BigDecimal.valueOf(offer.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString(),
                    Currency.getInstance(offer.getPriceCurrencyCode()).getSymbol());
        }
    }

    /** Play Billing keeps no developer payload, so the payload is not sent. */
    @Override
    public void purchase(String sku, String payload) {
        // Set before connecting, so a failed setup can still answer this purchase.
        m_PurchasingSku = sku;
        whenReady(() -> m_BillingClient.queryProductDetailsAsync(query(new String[] { sku }, BillingClient.ProductType.INAPP),
                (result, list) -> {
                    int nCode = result.getResponseCode();
                    // An OK answer that carries no product is turned into ITEM_UNAVAILABLE, so the
                    // purchase fails instead of calling get(0) on an empty list.
                    if (nCode == BillingResponseCode.OK && list.isEmpty()) nCode = BillingResponseCode.ITEM_UNAVAILABLE;
                    if (nCode == BillingResponseCode.OK) {
                        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(list.get(0)).build())).build();
                        // An OK launch only means the purchase screen opened; the outcome arrives
                        // later in onPurchasesUpdated.
                        nCode = m_BillingClient.launchBillingFlow(m_Activity, params).getResponseCode();
                    }
                    if (nCode != BillingResponseCode.OK) purchaseFailed(nCode);
                }));
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancel or an error ends the waiting purchase with that code, e.g. USER_CANCELED when
        // the player backs out.
        if (result.getResponseCode() != BillingResponseCode.OK) {
            purchaseFailed(result.getResponseCode());
        } else if (purchases != null) {
            // A successful update answers the waiting purchase, so it is cleared before each paid
            // product is reported.
            m_PurchasingSku = null;
            for (Purchase purchase : purchases) bought(purchase);
        }
    }

    /** A pending purchase is reported once it is paid, in a later update. */
    private void bought(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
        // Kept so that consume and acknowledge can find its token from a product id or an order
        // id.
        m_Purchases.add(purchase);
        // Sends one message for each product in the purchase, each with the purchase's signature.
        for (String product : purchase.getProducts()) nativeBillingPurchase(-1, BillingResponseCode.OK, product, purchase.getSignature());
    }

    private String tokenOf(String id) {
        // The first purchase that matches the id as a product, an order id or a token wins. An id
        // that matches nothing is passed on as the token itself.
        synchronized (m_Purchases) {
            for (Purchase purchase : m_Purchases) {
                if (purchase.getProducts().contains(id) || id.equals(purchase.getOrderId()) || id.equals(purchase.getPurchaseToken())) {
                    return purchase.getPurchaseToken();
                }
            }
        }
        return id;
    }

    @Override
    public void consume(String token) {
        whenReady(() -> m_BillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(tokenOf(token)).build(),
                (result, purchaseToken) -> {
                    Log.d(TAG, "consume " + token + ": " + result.getResponseCode());
                    if (result.getResponseCode() == BillingResponseCode.OK) {
                        // Only a consumed purchase leaves the list, matched by the token the
                        // library returns; after a failed consume the purchase can still be found
                        // by its product id.
                        m_Purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
                    }
                }));
    }

    @Override
    public void acknowledge(String token) {
        whenReady(() -> m_BillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(tokenOf(token)).build(),
                result -> Log.d(TAG, "acknowledge " + token + ": " + result.getResponseCode())));
    }

    /** Owned purchases are asked for once a start, so a purchase made while away reaches the game. */
    @Override
    public void onCreate() {
        getPurchases();
    }

    @Override
    public void onDestroy() {
        m_BillingClient.endConnection();
    }
}
