// Stand-in for Samsung IAP's purchase result (not served). Nothing is signed here, so the
// signature is empty.
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo {
    private final String m_ItemId;
    private final String m_PurchaseId;
    private final boolean m_bConsumable;

    public PurchaseVo(String itemId, String purchaseId, boolean bConsumable) {
        m_ItemId = itemId;
        m_PurchaseId = purchaseId;
        m_bConsumable = bConsumable;
    }

    public boolean getIsConsumable() { return m_bConsumable; }

    public String getItemId() { return m_ItemId; }

    public String getPurchaseId() { return m_PurchaseId; }

    public String getUdpSignature() { return ""; }
}
