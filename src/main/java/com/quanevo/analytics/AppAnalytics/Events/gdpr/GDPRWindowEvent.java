package com.quanevo.analytics.AppAnalytics.Events.gdpr;

import android.app.Activity;

import com.quanevo.analytics.AppAnalytics.Events.AnalyticsEvent;

/** What happened to the consent window; the name says it (window_GDPR_EU, agreed_GDPR, ...). */
public class GDPRWindowEvent extends AnalyticsEvent {
    public GDPRWindowEvent(String name, Activity activity) {
        super(name, activity);
    }
}
