// Stand-in for com.tomer.fadingtextview (not served): it shows the texts it is given in turn,
// one every few seconds, without the fade.
package com.tomer.fadingtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FadingTextView extends TextView {
    /**
     * Fixed here, and the layout attributes are ignored; the real view takes its interval from its
     * timeout attribute or setTimeout.
     */
    private static final long TIMEOUT = 4000; // milliseconds
    private String[] m_Texts = new String[0];
    private int m_Position = 0;

    private final Runnable m_ShowNext = new Runnable() {
        @Override
        public void run() {
            m_Position = (m_Position + 1) % m_Texts.length;
            setText(m_Texts[m_Position]);
            postDelayed(this, TIMEOUT);
        }
    };

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexts(String[] texts) {
        removeCallbacks(m_ShowNext);
        m_Texts = texts;
        m_Position = 0;
        if (texts.length > 0) {
            setText(texts[0]);
            postDelayed(m_ShowNext, TIMEOUT);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(m_ShowNext);
        super.onDetachedFromWindow();
    }
}
