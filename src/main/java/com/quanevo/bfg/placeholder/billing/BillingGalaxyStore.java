package com.quanevo.bfg.placeholder.billing;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.billing.GalaxyAdapters.PaymentAdapter;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The Galaxy Store through Samsung IAP, with PaymentAdapter as the listener of payments. The
 * adapter consumes a consumable as soon as it is paid, and the Galaxy Store has nothing to
 * acknowledge, so consume and acknowledge have nothing to do here; nor are owned items asked for.
 */
public class BillingGalaxyStore extends Billing implements OnGetProductsDetailsListener {
    private final IapHelper m_IapHelper;
    private final PaymentAdapter m_PaymentAdapter;

    public BillingGalaxyStore() {
        m_IapHelper = IapHelper.getInstance(GameActivity.getGameActivity());
        m_PaymentAdapter = new PaymentAdapter(m_IapHelper);
    }

    @Override
    public void getPurchases() {}

    @Override
    public void requestDetails(String[] ids) {
        if (ids != null && ids.length > 0) m_IapHelper.getProductsDetails(String.join(",", ids), this);
    }

    /** Samsung IAP asks for products of every type at once. */
    @Override
    public void requestDetails(String[] ids, String productType) {
        requestDetails(ids);
    }

    /** Sends the game message 5000 for each product. */
    @Override
    public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> productList) {
        if (errorVo.getErrorCode() != 0) return;
        for (ProductVo product : productList)
            pushProductInfo(product.getItemId(), product.getItemPriceString(), BigDecimal.valueOf(product.getItemPrice()).stripTrailingZeros().toPlainString(), product.getCurrencyUnit());
    }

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
