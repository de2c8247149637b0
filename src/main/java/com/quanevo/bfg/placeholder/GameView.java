package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The surface the native game draws on. The native game renders into it and reads from it what
 * the Java side has made ready (analytics, permissions, resources, the more-games screen), its
 * messages and its key events.
 */
public class GameView extends GLSurfaceView {
    private static final String TAG = "GameView";

    /** Key events for the native game, taken from the queue on its own thread. */
    public static class GameInputProcessor {
        private final ConcurrentLinkedQueue<KeyEvent> m_Events = new ConcurrentLinkedQueue<>();

        public void onKeyDown(int keyCode, KeyEvent event) {
            m_Events.add(event);
        }

        public void onKeyUp(int keyCode, KeyEvent event) {
            m_Events.add(event);
        }

        /** Null when no key event is waiting. */
        public KeyEvent popKeyEvent() {
            return m_Events.poll();
        }
    }

    public final GameInputProcessor m_GameInputProcessor = new GameInputProcessor();
    public GameNativeMsgProcessor m_GameNativeMsgProcessor;
    public boolean m_bMoreGamesShown = false;
    public boolean m_bAnalyticsReady = false;
    public boolean m_bPermissionReady = false;
    public boolean m_bObbResourceReady = false;
    public boolean m_bHasFocus = false;
    public boolean m_bPaused = false;

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void SetGameNativeMsgProcessor(GameNativeMsgProcessor processor) {
        m_GameNativeMsgProcessor = processor;
    }

    public void setMoreGamesShownFlag() {
        m_bMoreGamesShown = true;
    }

    public void onAnalyticsReady() {
        m_bAnalyticsReady = true;
    }

    public void onViewPermissionReady() {
        m_bPermissionReady = true;
    }

    public void onObbResourceReady() {
        m_bObbResourceReady = true;
        requestFocus();
        Log.d(TAG, "resources ready");
    }

    public void onFocusChanged(boolean hasFocus) {
        m_bHasFocus = hasFocus;
    }

    // The native game's renderer is not attached, so the GL thread is not paused or resumed here;
    // the game reads the flag.
    @Override
    public void onPause() {
        m_bPaused = true;
    }

    @Override
    public void onResume() {
        m_bPaused = false;
    }
}
