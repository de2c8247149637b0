package com.quanevo.bfg.placeholder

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

    var storePlatformType = StorePlatformType.GOOGLE_PLAY

    val googlePlay: Boolean
        get() = storePlatformType == StorePlatformType.GOOGLE_PLAY
}
