package com.quanevo.analytics.roi;

import android.content.Context;

/**
 * An SDK connector that measures the revenue the game earns (purchases or ads).
 */
public interface RoiDependency {
    void start(Context context, boolean isSandbox);

    void stop();
}
