package com.quanevo.analytics.dma;

import android.content.Context;

/**
 * An SDK that is told the player's consent under the EU Digital Markets Act.
 */
public interface DmaDependency {
    void start(Context context, boolean isUserSubjectToGDPR, boolean hasConsent);
}
