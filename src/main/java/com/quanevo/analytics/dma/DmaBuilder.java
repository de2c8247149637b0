/*
 * Builder collects the consent connectors in the order they are added, and start passes the same
 * three arguments to each in that order. An empty builder gives a DmaBuilder whose start does
 * nothing. build hands over the builder's own list, not a copy, so dependencies added after build
 * also get the consent.
 */
package com.quanevo.analytics.dma;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells each added SDK the player's consent.
 */
public class DmaBuilder {
    private final List<DmaDependency> m_Dependencies;

    private DmaBuilder(List<DmaDependency> dependencies) {
        m_Dependencies = dependencies;
    }

    public void start(Context context, boolean isUserSubjectToGDPR, boolean hasConsent) {
        for (DmaDependency dependency : m_Dependencies)
            dependency.start(context, isUserSubjectToGDPR, hasConsent);
    }

    public static class Builder {
        private final List<DmaDependency> m_Dependencies = new ArrayList<>();

        public Builder addDependency(DmaDependency dependency) {
            m_Dependencies.add(dependency);
            return this;
        }

        public DmaBuilder build() {
            return new DmaBuilder(m_Dependencies);
        }
    }
}
