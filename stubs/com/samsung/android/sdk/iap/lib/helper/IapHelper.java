// Stand-in for Samsung IAP (not served).
package com.samsung.android.sdk.iap.lib.helper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;

public class IapHelper {
    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {}
}
