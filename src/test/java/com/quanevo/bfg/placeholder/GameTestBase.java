package com.quanevo.bfg.placeholder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

    /** Draws the activity's screen into a PNG file (with GraphicsMode NATIVE, a real picture). */
    protected static void saveScreen(Activity activity, String fileName) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File(fileName);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + picture.getAbsolutePath());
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
