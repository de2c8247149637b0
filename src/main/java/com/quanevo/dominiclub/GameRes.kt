package com.quanevo.dominiclub

import org.json.JSONObject

/**
 * Resources in the club server's form: {"COINS": {"FREE": 15}, "CRYSTALS": {...}}, amounts by type,
 * then by currency.
 */
class GameRes {
    enum class ResType { COINS, CRYSTALS }
    enum class CurrencyType { FREE }

    private val m_res = JSONObject()

    fun addResByTypeAndCurrency(type: ResType, currency: CurrencyType, amount: Int) {
        val byCurrency = m_res.optJSONObject(type.name) ?: JSONObject().also { m_res.put(type.name, it) }
        byCurrency.put(currency.name, byCurrency.optInt(currency.name) + amount)
    }

    fun toJSON(): String = m_res.toString()

    companion object {
        /** The amount of one type over all its currencies; 0 when the type is missing. */
        fun getResTotalByType(res: JSONObject, type: ResType): Int {
            val byCurrency = res.optJSONObject(type.name) ?: return 0
            return byCurrency.keys().asSequence().sumOf { byCurrency.optInt(it) }
        }
    }
}
