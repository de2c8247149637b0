// Stand-in for the APK expansion downloader library (not served). A download starts with the
// licence check of the licensing library's stand-in, which always refuses, so the download
// stops there and a connected client is told STATE_FAILED_UNLICENSED.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;

public class DownloaderClientMarshaller {
    public static final int DOWNLOAD_REQUIRED = 2;

    /** The state of the last download started, 0 while none has been. */
    private static int s_nState = 0;

    public static int startDownloadServiceIfRequired(Context context) {
        new LicenseChecker(context).checkAccess(reason -> s_nState = IDownloaderClient.STATE_FAILED_UNLICENSED);
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client) {
        return new IStub() {
            @Override
            public void connect(Context context) {
                if (s_nState != 0)
                    client.onDownloadStateChanged(s_nState);
            }

            @Override
            public void disconnect(Context context) {
            }
        };
    }
}
