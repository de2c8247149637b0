package com.quanevo.bfg.placeholder.PlayAssetDelivery

import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import com.quanevo.bfg.placeholder.GameActivity

/**
 * Brings the game's asset pack through Play Asset Delivery. While the pack downloads,
 * PlayAssetDeliveryUI shows its progress; once it is on the device the game is told.
 */
class PlayAssetDeliveryService(private val activity: GameActivity) : AssetPackStateUpdateListener {
    private val assetPackManager = AssetPackManagerFactory.getInstance(activity)

    fun updateAssetState() {
        if (getAssetsPathList().isNotEmpty()) {
            activity.onObbResourceReady()
            return
        }
        assetPackManager.registerListener(this)
        PlayAssetDeliveryUI.show()
        assetPackManager.fetch(listOf(ASSET_PACK)).addOnFailureListener { e ->
            PlayAssetDeliveryUI.message = e.message ?: e.toString()
        }
    }

    override fun onStateUpdate(state: AssetPackState) {
        when (state.status()) {
            AssetPackStatus.PENDING, AssetPackStatus.DOWNLOADING, AssetPackStatus.TRANSFERRING -> {
                // The transfer percentage stays 0 until the whole pack is downloaded.
                PlayAssetDeliveryUI.progress = if (state.status() == AssetPackStatus.TRANSFERRING) state.transferProgressPercentage()
                    else if (state.totalBytesToDownload() > 0) (state.bytesDownloaded() * 100 / state.totalBytesToDownload()).toInt() else 0
                PlayAssetDeliveryUI.message = "Downloading assets"
            }
            AssetPackStatus.WAITING_FOR_WIFI -> assetPackManager.showCellularDataConfirmation(activity)
            AssetPackStatus.COMPLETED -> {
                assetPackManager.unregisterListener(this)
                PlayAssetDeliveryUI.hide()
                activity.onObbResourceReady()
            }
            AssetPackStatus.FAILED, AssetPackStatus.CANCELED ->
                PlayAssetDeliveryUI.message = "Download failed, error " + state.errorCode()
        }
    }

    /** The assets folder of the game's pack on the device; "" until the pack is there. */
    fun getAssetsPathList(): String = assetPackManager.getPackLocation(ASSET_PACK)?.assetsPath() ?: ""

    companion object {
        private const val ASSET_PACK = "game_assets"
    }
}
