package com.quanevo.analytics.AppAnalytics;

import android.app.Activity;
import android.util.Log;

import com.quanevo.analytics.AnalyticsWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns an event given as JSON (by the game, the A/B tests or the club) into an analytics event
 * with one parameter per key. An empty string sends the event without parameters.
 */
public class EventInterpreter {
    private static final String TAG = "EventInterpreter";

    public static void sendAnalyticsJson(Activity activity, String eventName, String json) {
        Map<String, Object> params = new HashMap<>();
        if (!json.isEmpty()) {
            try {
                JSONObject jsonParams = new JSONObject(json);
                for (Iterator<String> keys = jsonParams.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, jsonParams.get(key));
                }
            } catch (JSONException e) {
                Log.e(TAG, eventName + ": bad JSON " + json);
                return;
            }
        }
        AnalyticsWrapper.sendEvent(activity, eventName, params);
    }
}
