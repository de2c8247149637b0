package com.quanevo.bfg.placeholder.billing;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.billing.GalaxyAdapters.PaymentAdapter;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;

/**
 * The Galaxy Store through Samsung IAP, with PaymentAdapter as the listener of payments. The
 * adapter consumes a consumable as soon as it is paid, and the Galaxy Store has nothing to
 * acknowledge, so consume and acknowledge have nothing to do here; nor are products or owned
 * items asked for.
 */
public class BillingGalaxyStore extends Billing {
    private final IapHelper m_IapHelper;
    private final PaymentAdapter m_PaymentAdapter;

    public BillingGalaxyStore() {
        m_IapHelper = IapHelper.getInstance(GameActivity.getGameActivity());
        m_PaymentAdapter = new PaymentAdapter(m_IapHelper);
    }

    @Override
    public void getPurchases() {}

    @Override
    public void requestDetails(String[] ids) {}

    @Override
    public void requestDetails(String[] ids, String productType) {}

    @Override
    public void purchase(String sku, String payload) {
        m_PaymentAdapter.setCurrentPurchase(sku);
        m_IapHelper.startPayment(sku, payload, m_PaymentAdapter);
    }

    @Override
    public void consume(String token) {}

    @Override
    public void acknowledge(String token) {}
}
