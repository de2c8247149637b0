// Stand-in for Samsung IAP's product details (not served).
package com.samsung.android.sdk.iap.lib.vo;

/**
 * Only four details are kept; the library's ProductVo also gives name and description.
 */
public class ProductVo {
    private final String m_ItemId;
    private final Double m_ItemPrice;
    private final String m_ItemPriceString;
    private final String m_CurrencyUnit;

    public ProductVo(String itemId, Double itemPrice, String itemPriceString, String currencyUnit) {
        m_ItemId = itemId;
        m_ItemPrice = itemPrice;
        m_ItemPriceString = itemPriceString;
        m_CurrencyUnit = currencyUnit;
    }

    public String getItemId() { return m_ItemId; }

    public Double getItemPrice() { return m_ItemPrice; }

    public String getItemPriceString() { return m_ItemPriceString; }

    public String getCurrencyUnit() { return m_CurrencyUnit; }
}
