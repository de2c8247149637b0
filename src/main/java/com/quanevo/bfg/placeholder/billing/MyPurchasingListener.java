/*
 * Handles Amazon Appstore purchasing callbacks and forwards their results to the game through
 * Billing. A successful user-data response stores the user id. That id is passed as the last
 * argument of every nativeBillingPurchase call here, and it is null before the response arrives. A
 * successful product-data response replaces the shared SKU-to-Product map and pushes each
 * product's price to Billing.pushProductInfo. A purchase response sends revenue to analytics when
 * its SKU is in that map, then maps the request status to a billing response code, and successful
 * receipts go through handleReceipt. Purchase-update responses run every receipt through
 * handleReceipt and request further pages while more remain.
 */
package com.quanevo.bfg.placeholder.billing;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.GameActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class MyPurchasingListener implements PurchasingListener {
    private static final String TAG = "MyPurchasingListener";

    private String currentUserId = null;
    private String currentMarketplace = null;

    /**
     * Static, so shared by all listener instances. It is empty until a successful product-data
     * response replaces it, and until then getProductBySku returns null for every SKU.
     */
    private static Map<String, Product> inAppProducts = new HashMap<>();

    /**
     * Returns null for any SKU absent from the map.
     */
    public static Product getProductBySku(String id) {
        if (inAppProducts.containsKey(id)) {
            return inAppProducts.get(id);
        }
        return null;
    }

    /**
     * Handle Receipt method calls a Native method Billing.nativeBillingPurchase() to tell the game
     * that a purchase was successful.
     */
    public void handleReceipt(Receipt aReceipt, UserData aUserData) {
        try {
            // get the sku
            final String itemDataString = aReceipt.getSku();
            // skip canceled receipts
            if (!aReceipt.isCanceled()) {
                // tell the game that the user was entitled
                Billing.nativeBillingPurchase(-1, BillingResponseCode.OK, itemDataString, currentUserId);
                // fulfillment can take place after notifying the user.
                PurchasingService.notifyFulfillment(aReceipt.getReceiptId(), FulfillmentResult.FULFILLED);
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed. The game is notified before
            // notifyFulfillment, so an exception from the native call leaves the receipt
            // unfulfilled.
            e.printStackTrace();
        }
    }


    /**
     * Keeps only digits, points and commas, then parses with the locale's number format in
     * BigDecimal mode. Locale.ROOT uses the point as the decimal separator and the comma to group
     * digits, so "$1,299.99" becomes "1,299.99" and parses to 1299.99. A price that strips to an
     * empty string, such as "$", throws ParseException.
     */
    public static BigDecimal parse(String price, Locale locale) throws ParseException {
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        if (format instanceof DecimalFormat) {
            ((DecimalFormat) format).setParseBigDecimal(true);
        }
        return (BigDecimal) format.parse(price.replaceAll("[^\\d.,]",""));
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse aPurchaseResponse) {
        // get the request id.
        final String itemDataURequestIdString = aPurchaseResponse.getRequestId().toString();
        // get the user id.
        final String itemDataUserIdString = aPurchaseResponse.getUserData().getUserId();
        // get the status.
        final PurchaseResponse.RequestStatus itemDataPurchaseRequestStatus = aPurchaseResponse.getRequestStatus();
        // log
        Log.d(TAG, "onPurchaseResponse: requestId (" + itemDataURequestIdString
                + ") userId (" + itemDataUserIdString
                + ") purchaseRequestStatus ("
                + itemDataPurchaseRequestStatus + ")");
        // A response can arrive without a receipt; the SKU then stays empty for the status reports
        // below.
        Receipt receipt = aPurchaseResponse.getReceipt();
        // sku
        String itemDataSkuString = "";
        if (receipt != null) {
            itemDataSkuString = receipt.getSku();
        }

        Product product =getProductBySku(itemDataSkuString);

        switch (itemDataPurchaseRequestStatus) {
            case SUCCESSFUL:
                Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());

                if (product != null) {
                    try {
                        // The marketplace is a country code; the revenue takes that country's currency code.
                        String currency = Currency.getInstance(new Locale("", aPurchaseResponse.getUserData().getMarketplace())).getCurrencyCode();
                        // The store's price is a currency symbol and a plain decimal with a point, whatever the device's locale.
                        double priceValue = parse(product.getPrice(), Locale.ROOT).doubleValue();
                        // Runs only for a SKU present in the product map. A marketplace of "US",
                        // for example, yields Locale("", "US") and currency "USD". A failure here,
                        // such as an unknown country or an unparseable price, is caught, so
                        // handleReceipt still runs below.
                        AnalyticsWrapper.sendRevenue(GameActivity.getGameActivity(), itemDataSkuString, priceValue,
                                currency, aPurchaseResponse.getReceipt().getReceiptId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reports OK to the game and notifies Amazon that the receipt is fulfilled, unless
                // the receipt is canceled.
                handleReceipt(receipt, aPurchaseResponse.getUserData());
                break;
            // The remaining statuses report only a response code, and FAILED and NOT_SUPPORTED
            // both map to ERROR. The SKU here is empty when the response carried no receipt.
            case ALREADY_PURCHASED:
                Log.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
                Billing.nativeBillingPurchase(-1, BillingResponseCode.ITEM_ALREADY_OWNED, itemDataSkuString, currentUserId);
                break;
            case INVALID_SKU:
                Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                Billing.nativeBillingPurchase(-1, BillingResponseCode.ITEM_UNAVAILABLE, itemDataSkuString, currentUserId);
                break;
            case FAILED:
                Billing.nativeBillingPurchase(-1, BillingResponseCode.ERROR, itemDataSkuString, currentUserId);
                break;
            case NOT_SUPPORTED:
                Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
                Billing.nativeBillingPurchase(-1, BillingResponseCode.ERROR, itemDataSkuString, currentUserId);
                break;
        }
    }

    @Override
    public void onUserDataResponse(final UserDataResponse aUserDataResponse) {
        final UserDataResponse.RequestStatus itemDataUserRequestStatus = aUserDataResponse.getRequestStatus();
        // Only SUCCESSFUL is handled; other statuses leave the stored user id and marketplace as
        // they were.
        switch (itemDataUserRequestStatus) {
            case SUCCESSFUL:
                currentUserId = aUserDataResponse.getUserData().getUserId();
                currentMarketplace = aUserDataResponse.getUserData().getMarketplace();
                break;
        }
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse aProductDataResponse) {
        final ProductDataResponse.RequestStatus itemDataRequestStatus = aProductDataResponse.getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + itemDataRequestStatus + ")");
        switch (itemDataRequestStatus) {

            case SUCCESSFUL:
                Log.d(TAG, "onProductDataResponse: successful");
                // Unavailable SKUs are only logged.
                final Set<String> unavailableSkus = aProductDataResponse.getUnavailableSkus();
                if (unavailableSkus.size() > 0) {
                    Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
                    Iterator<String> itemIter = unavailableSkus.iterator();
                    while (itemIter.hasNext()) {
                        Log.d(TAG, "unavailable sku: " + itemIter.next());
                    }
                }
                // Replaces the whole map, so a SKU from an earlier response that is missing from
                // this one is no longer found.
                inAppProducts = aProductDataResponse.getProductData();
                for (Product product : inAppProducts.values()){
                    try {
                        // Each product is pushed with its display price, the parsed decimal as a
                        // string ("$0.99" gives "0.99") and a fixed "$" symbol. A product whose
                        // price fails to parse is skipped, and the loop goes on with the rest.
                        BigDecimal tempPriceDec = parsePrice(product.getPrice(), Locale.ROOT);
                        Billing.pushProductInfo(product.getSku(), product.getPrice(), tempPriceDec.toString(), "$");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            // Failures are only logged; no new product-data request is sent from here.
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse aPurchaseUpdatesResponse) {
        // print the request id
        Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + aPurchaseUpdatesResponse.getRequestId()
                + ") purchaseUpdatesResponseStatus ("
                + aPurchaseUpdatesResponse.getRequestStatus()
                + ") userId ("
                + aPurchaseUpdatesResponse.getUserData().getUserId() + ")");

        final PurchaseUpdatesResponse.RequestStatus itemDataPurchaseUpdateStatus = aPurchaseUpdatesResponse.getRequestStatus();
        switch (itemDataPurchaseUpdateStatus) {
            case SUCCESSFUL:
                // Every non-canceled receipt is reported OK to the game and marked fulfilled.
                for (final Receipt receipt : aPurchaseUpdatesResponse.getReceipts()) {
                    handleReceipt(receipt, aPurchaseUpdatesResponse.getUserData());
                }
                // getPurchaseUpdates(false) asks for the updates after those already returned. Its
                // response arrives back in this method, so paging continues until hasMore is
                // false.
                if (aPurchaseUpdatesResponse.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    /**
     * Same steps as parse, used for the price pushed to Billing in onProductDataResponse.
     */
    private BigDecimal parsePrice(String price, Locale locale) throws ParseException {
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        if (format instanceof DecimalFormat) {
            ((DecimalFormat) format).setParseBigDecimal(true);
        }
        return (BigDecimal) format.parse(price.replaceAll("[^\\d.,]",""));
    }
}
