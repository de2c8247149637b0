// Stand-in for Samsung IAP (not served).
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo {
    public boolean getIsConsumable() { return false; }

    public String getItemId() { return ""; }

    public String getPurchaseId() { return ""; }

    public String getUdpSignature() { return ""; }
}
