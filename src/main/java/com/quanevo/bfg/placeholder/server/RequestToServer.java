/*
 * Sends GET requests to the URLs one at a time, in order, on an AsyncTask's background thread.
 * Each status code goes to the log, and a failure on one URL does not stop the rest.
 */
package com.quanevo.bfg.placeholder.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET request to each given URL off the UI thread; the answers are only logged.
 */
public class RequestToServer extends AsyncTask<String, Void, Void> {
    private static final String TAG = "RequestToServer";

    @Override
    protected Void doInBackground(String... urls) {
        for (String url : urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Ten seconds each for connecting and reading, so a dead server cannot hold the
                // thread indefinitely.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // getResponseCode sends the request and waits for the status line; the body is
                // never read.
                Log.d(TAG, url + " -> " + connection.getResponseCode());
            } catch (IOException e) {
                Log.w(TAG, url + " failed: " + e);
            } finally {
                // Runs on success and failure alike, so the connection is always released.
                if (connection != null)
                    connection.disconnect();
            }
        }
        return null;
    }
}
