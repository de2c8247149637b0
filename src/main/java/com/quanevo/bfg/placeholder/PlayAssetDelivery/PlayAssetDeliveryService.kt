package com.quanevo.bfg.placeholder.PlayAssetDelivery

import com.quanevo.bfg.placeholder.GameActivity

class PlayAssetDeliveryService(private val activity: GameActivity) {
    fun updateAssetState() {}

    fun getAssetsPathList(): String = ""
}
