package com.quanevo.bfg.placeholder

import com.quanevo.cc5.BuildConfig

/**
 * The store this build is published on; it picks the billing backend and the advertising id
 * source.
 */
object StorePlatform {
    enum class StorePlatformType {
        GOOGLE_PLAY,
        AMAZON_APPSTORE,
        GALAXY_STORE
    }

    var storePlatformType = StorePlatformType.valueOf(BuildConfig.STORE_PLATFORM)

    val googlePlay: Boolean
        get() = storePlatformType == StorePlatformType.GOOGLE_PLAY
}
