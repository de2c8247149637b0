package com.quanevo.bfg.placeholder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as the app does (App, then GameActivity until the A/B-test callback has run)
 * and reads the messages the game received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected GameActivity startGame() throws InterruptedException {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The Remote Config fetch answers from a background thread.
        for (int i = 0; i < 200 && activity.getBillingService() == null; ++i) {
            idle();
            Thread.sleep(50);
        }
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The analytics events sent so far, as "name {params}". */
    protected static List<String> analyticsEvents() {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsWrapper"))
            if (item.msg.startsWith("event "))
                list.add(item.msg.substring(6));
        return list;
    }

    /** Takes every waiting message, as "id arg1 arg2 ...". */
    protected static List<String> messages(GameActivity activity) {
        List<String> list = new ArrayList<>();
        for (GameNativeMsgProcessor.GameNativeMsg msg; (msg = activity.m_GameNativeMsgProcessor.popMessage()) != null; ) {
            StringBuilder text = new StringBuilder(String.valueOf(msg.m_nId));
            for (String arg : msg.m_Args) text.append(' ').append(arg);
            list.add(text.toString());
        }
        return list;
    }
}
