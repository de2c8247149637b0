package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each of the activity's lifecycle calls to every observer, in the order they were added.
 */
public class ActivityObservable {
    private final List<ActivityObserver> m_Observers = new ArrayList<>();

    /** The observers reach the activity themselves (GameActivity.getGameActivity()). */
    public ActivityObservable(Activity activity) {
    }

    public void addObserver(ActivityObserver observer) {
        m_Observers.add(observer);
    }

    public void onCreate() {
        for (ActivityObserver observer : m_Observers) observer.onCreate();
    }

    public void onStart() {
        for (ActivityObserver observer : m_Observers) observer.onStart();
    }

    public void onResume() {
        for (ActivityObserver observer : m_Observers) observer.onResume();
    }

    public void onPause() {
        for (ActivityObserver observer : m_Observers) observer.onPause();
    }

    public void onStop() {
        for (ActivityObserver observer : m_Observers) observer.onStop();
    }

    public void onDestroy() {
        for (ActivityObserver observer : m_Observers) observer.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        for (ActivityObserver observer : m_Observers) observer.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityObserver observer : m_Observers) observer.onActivityResult(requestCode, resultCode, data);
    }

    /** Returns whether any observer handled Back; every observer is told either way. */
    public boolean onBackPressed() {
        boolean bHandled = false;
        for (ActivityObserver observer : m_Observers) bHandled |= observer.onBackPressed();
        return bHandled;
    }
}
