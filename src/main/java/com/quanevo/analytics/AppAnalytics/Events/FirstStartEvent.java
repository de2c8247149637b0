package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

/** The game's first start on this device. */
public class FirstStartEvent extends AnalyticsEvent {
    public FirstStartEvent(Activity activity) {
        super("first_start", activity);
    }
}
