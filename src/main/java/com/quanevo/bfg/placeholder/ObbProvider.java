package com.quanevo.bfg.placeholder;

import com.quanevo.cc5.BuildConfig;

/**
 * Where the game's resource file comes from: inside the APK, a file already on shared storage,
 * the Google Play expansion file download, or a Play Asset Delivery pack.
 */
public class ObbProvider {
    public enum ObbProviderType {
        INTERNAL_APK,
        EXTERNAL,
        GOOGLE,
        GOOGLE_PLAY_ASSET_DELIVERY
    }

    /** Chosen per build of the game. */
    public static ObbProviderType m_ObbProviderType = ObbProviderType.valueOf(BuildConfig.OBB_PROVIDER);

    public static ObbProviderType getObbProviderType() {
        return m_ObbProviderType;
    }

    public static String getObbProviderTypeString() {
        return m_ObbProviderType.name();
    }
}
