/*
 * Sends device facts once the game has started for the first time. All of them are read when
 * getParams runs, not when the event is built.
 */
package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** The device the game first started on. */
public class FirstStartDeviceInfoEvent extends AnalyticsEvent {
    public FirstStartDeviceInfoEvent(Activity activity) {
        super("first_start_device_info", activity);
    }

    @Override
    protected JSONObject getParams() throws JSONException {
        // The display metrics give the pixel size of the activity's display, for example
        // widthPixels 1080 and heightPixels 2400, which gives the resolution "1080x2400". The
        // language is the default locale's code, such as "en", and api_level goes in as an int.
        DisplayMetrics metrics = m_Activity.getResources().getDisplayMetrics();
        return new JSONObject()
                .put("device", Build.MANUFACTURER + " " + Build.MODEL)
                .put("os_version", Build.VERSION.RELEASE)
                .put("api_level", Build.VERSION.SDK_INT)
                .put("resolution", metrics.widthPixels + "x" + metrics.heightPixels)
                .put("language", Locale.getDefault().getLanguage());
    }
}
