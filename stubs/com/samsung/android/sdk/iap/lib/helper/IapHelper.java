// Stand-in for Samsung IAP's helper (not served). There is no Galaxy Store here: a payment is
// cancelled (error 1) unless a test's own call has set the item paid. A paid item that is not
// consumable is owned from then on, and paying for it again gives -1003 (already purchased); a
// consumable's purchase waits to be consumed.
// Products' details come from a catalogue that only a test's own call fills; an id it lacks is left out.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IapHelper {
    private static final Map<String, Boolean> s_Paid = new HashMap<>();
    private static final Set<String> s_Owned = new HashSet<>();
    private static final Map<String, String> s_ToConsume = new HashMap<>();
    private static final Map<String, ProductVo> s_Products = new HashMap<>();

    /** For tests: payments for itemId go through from now on. */
    public static void setPaid(String itemId, boolean bConsumable) {
        s_Paid.put(itemId, bConsumable);
    }

    /** For tests: the store offers this product from now on. */
    public static void setProduct(ProductVo product) {
        s_Products.put(product.getItemId(), product);
    }

    /** For tests: nothing is offered, paid or owned. */
    public static void reset() {
        s_Products.clear();
        s_Paid.clear();
        s_Owned.clear();
        s_ToConsume.clear();
    }

    public static IapHelper getInstance(Context context) {
        return new IapHelper();
    }

    public void startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        Boolean bConsumable = s_Paid.get(itemId);
        if (bConsumable == null) {
            listener.onPayment(new ErrorVo(1, "Payment cancelled"), null);
        } else if (s_Owned.contains(itemId)) {
            listener.onPayment(new ErrorVo(-1003, "Already purchased"), null);
        } else {
            String purchaseId = UUID.randomUUID().toString();
            if (bConsumable) s_ToConsume.put(purchaseId, itemId);
            else s_Owned.add(itemId);
            listener.onPayment(new ErrorVo(0, null), new PurchaseVo(itemId, purchaseId, bConsumable));
        }
    }

    /** purchaseIds is a comma-separated list; an id with no purchase waiting gets status 1. */
    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> list = new ArrayList<>();
        for (String purchaseId : purchaseIds.split(",")) {
            list.add(new ConsumeVo(s_ToConsume.remove(purchaseId) != null ? 0 : 1));
        }
        listener.onConsumePurchasedItems(new ErrorVo(0, null), list);
    }

    /** productIds is a comma-separated list. */
    public void getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> list = new ArrayList<>();
        for (String itemId : productIds.split(",")) {
            if (s_Products.containsKey(itemId)) list.add(s_Products.get(itemId));
        }
        listener.onGetProducts(new ErrorVo(0, null), list);
    }
}
