package com.quanevo.bfg.placeholder.downloader;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.JProxy;
import com.quanevo.bfg.placeholder.PlayAssetDelivery.PlayAssetDeliveryUI;
import com.quanevo.cc5.R;

/**
 * Brings the game's main expansion (OBB) file from Google Play. A file already on shared storage
 * goes straight to the game; else the APK expansion downloader fetches it while the download
 * screen (PlayAssetDeliveryUI) shows how it goes.
 */
public class GooglePlayObbDownloaderClient implements IDownloaderClient {
    private final GameActivity m_Activity = GameActivity.getGameActivity();
    private IStub m_DownloaderClientStub;

    public void onCreate() {
        if (JProxy.checkIfFileExist(JProxy.getExternalResourcesPathMainObb())) {
            m_Activity.onObbResourceReady();
            return;
        }
        DownloaderClientMarshaller.startDownloadServiceIfRequired(m_Activity);
        m_DownloaderClientStub = DownloaderClientMarshaller.CreateStub(this);
        PlayAssetDeliveryUI.Companion.show();
        // The activity has already started when the client is made, so it connects now.
        m_DownloaderClientStub.connect(m_Activity);
    }

    public void onStart() {
        if (m_DownloaderClientStub != null)
            m_DownloaderClientStub.connect(m_Activity);
    }

    public void onResume() {}

    public void onStop() {
        if (m_DownloaderClientStub != null)
            m_DownloaderClientStub.disconnect(m_Activity);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        if (newState == STATE_COMPLETED) {
            PlayAssetDeliveryUI.Companion.hide();
            m_Activity.onObbResourceReady();
        } else if (newState == STATE_FAILED_UNLICENSED) {
            PlayAssetDeliveryUI.Companion.setMessage(m_Activity.getString(R.string.obb_download_unlicensed));
        }
    }
}
