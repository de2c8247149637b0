package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

/** The previous start of the game did not get as far as clearing its start-failed flag. */
public class FailedStartEvent extends AnalyticsEvent {
    public FailedStartEvent(Activity activity) {
        super("failed_start", activity);
    }
}
