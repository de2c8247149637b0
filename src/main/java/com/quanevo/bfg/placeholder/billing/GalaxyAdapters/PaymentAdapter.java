/*
 * Relays Samsung in-app purchase results to the game through Billing.nativeBillingPurchase, using
 * Google Play billing response codes. When a payment succeeds for a consumable item, the item id
 * is stored and IapHelper is asked to consume the purchase, with this same object as the listener.
 * The game hears of that purchase only once the consume callback reports success. A non-consumable
 * is reported at once with its signature. The id given to setCurrentPurchase is what gets reported
 * when the store answers that the item is already owned.
 */
package com.quanevo.bfg.placeholder.billing.GalaxyAdapters;

import android.util.Log;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.quanevo.bfg.placeholder.billing.Billing;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;

public class PaymentAdapter implements OnPaymentListener, OnConsumePurchasedItemsListener {
    private final String TAG = "Galaxy PaymentAdapter";

    private final IapHelper m_IapHelper;

    /**
     * Item id awaiting consumption, carried from onPayment to onConsumePurchasedItems; both
     * branches of the consume callback reset it to an empty string.
     */
    private String m_ConsumedItem;
    /**
     * Stays null until setCurrentPurchase is called; it is read only on the already-purchased
     * path.
     */
    private String m_CurrentItem;

    public static final int CONSUME_STATUS_SUCCESS = 0;

    public PaymentAdapter(IapHelper aIapHelper) {
        m_ConsumedItem = "";
        m_IapHelper = aIapHelper;
    }

    @Override
    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {
        if (errorVo == null) {
            Log.d(TAG, " request result is null");
            return;
        }

        // -1003: item already purchased
        if (errorVo.getErrorCode() == -1003) {
            Billing.nativeBillingPurchase(-1, BillingResponseCode.ITEM_ALREADY_OWNED, m_CurrentItem, null);
        } else if (errorVo.getErrorCode() != 0) {
            Log.d(TAG, "onPayment > ErrorCode [" + errorVo.getErrorCode() + "]");
            if (errorVo.getErrorString() != null) {
                Log.d(TAG, "onPayment > ErrorString[" + errorVo.getErrorString() + "]");
            }
        } else {
            // Consumables are not reported here; the OK callback comes from
            // onConsumePurchasedItems once consumption succeeds.
            if (purchaseVo.getIsConsumable()) {
                m_ConsumedItem = purchaseVo.getItemId();
                m_IapHelper.consumePurchasedItems(purchaseVo.getPurchaseId(), this);
            } else Billing.nativeBillingPurchase(-1, BillingResponseCode.OK, purchaseVo.getItemId(), purchaseVo.getUdpSignature());
        }
    }

    @Override
    public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeVoList) {
        if (errorVo == null) {
            Log.d(TAG, " request result is null");
            return;
        }

        if (consumeVoList == null) {
            Log.d(TAG, " list of consumed items is null");
            return;
        }

        if (errorVo.getErrorCode() == 0) {
            for (ConsumeVo vo : consumeVoList) {
                // Every successful entry reports the one stored id, so two successful entries give
                // two OK callbacks for the same item.
                if (vo.getStatusCode() == CONSUME_STATUS_SUCCESS) {
                    Billing.nativeBillingPurchase(-1, BillingResponseCode.OK, m_ConsumedItem, null);
                } else {
                    Log.e(TAG, "onConsumePurchasedItems: statuscode " + vo.getStatusCode());
                }
            }
            m_ConsumedItem = "";
        } else {
            Log.e(TAG, "onConsumePurchasedItems > ErrorCode [" + errorVo.getErrorCode() + "]");
            if (errorVo.getErrorString() != null)
                Log.e(TAG, "onConsumePurchasedItems > ErrorString[" + errorVo.getErrorString() + "]");
            m_ConsumedItem = "";
        }
    }

    public void setCurrentPurchase(String aCurrentItem) {
        m_CurrentItem =aCurrentItem;
    }
}
