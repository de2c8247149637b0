package com.quanevo.dominiclub

import org.json.JSONObject

class GameRes {
    enum class ResType { COINS, CRYSTALS }
    enum class CurrencyType { FREE }

    fun addResByTypeAndCurrency(type: ResType, currency: CurrencyType, amount: Int) {}

    fun toJSON(): String = "{}"

    companion object {
        fun getResTotalByType(res: JSONObject, type: ResType): Int = 0
    }
}
