/*
 * Builder collects the revenue connectors, and start and stop each walk them in the order they
 * were added. An empty builder gives a RoiBuilder whose calls do nothing. build hands over the
 * builder's own list, not a copy, so connectors added after build are also started and stopped.
 */
package com.quanevo.analytics.roi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts and stops each added revenue connector together.
 */
public class RoiBuilder {
    private final List<RoiDependency> m_Dependencies;

    private RoiBuilder(List<RoiDependency> dependencies) {
        m_Dependencies = dependencies;
    }

    public void start(Context context, boolean isSandbox) {
        for (RoiDependency dependency : m_Dependencies)
            dependency.start(context, isSandbox);
    }

    public void stop() {
        for (RoiDependency dependency : m_Dependencies)
            dependency.stop();
    }

    public static class Builder {
        private final List<RoiDependency> m_Dependencies = new ArrayList<>();

        public Builder addDependency(RoiDependency dependency) {
            m_Dependencies.add(dependency);
            return this;
        }

        public RoiBuilder build() {
            return new RoiBuilder(m_Dependencies);
        }
    }
}
