package com.quanevo.bfg.placeholder.downloader;

public class GooglePlayObbDownloaderClient {
    public void onCreate() {}

    public void onStart() {}

    public void onResume() {}

    public void onStop() {}
}
