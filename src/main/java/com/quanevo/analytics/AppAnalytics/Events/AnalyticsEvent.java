/*
 * Subclasses override getParams. sendEvent turns the JSON into a string, and EventInterpreter
 * parses it back into a parameter map. The base getParams gives "{}", which is not empty, so it
 * parses into an event with zero parameters. If getParams throws JSONException, the stack trace is
 * printed and nothing is sent.
 */
package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

import com.quanevo.analytics.AppAnalytics.EventInterpreter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event with its name and its parameters.
 */
public abstract class AnalyticsEvent {
    protected final String m_Name;
    protected final Activity m_Activity;

    protected AnalyticsEvent(String name, Activity activity) {
        m_Name = name;
        m_Activity = activity;
    }

    protected JSONObject getParams() throws JSONException {
        return new JSONObject();
    }

    public void sendEvent() {
        sendEvent(m_Activity);
    }

    public void sendEvent(Activity activity) {
        try {
            EventInterpreter.sendAnalyticsJson(activity, m_Name, getParams().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
