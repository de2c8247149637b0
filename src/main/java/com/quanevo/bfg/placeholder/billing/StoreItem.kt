package com.quanevo.bfg.placeholder.billing

/**
 * An item of the game's store as the game describes it; BillingService may rewrite its price and
 * currency for YooKassa.
 */
class StoreItem(
    var sku: String,
    val productName: String,
    val description: String,
    var price: String,
    var currency: String,
)
