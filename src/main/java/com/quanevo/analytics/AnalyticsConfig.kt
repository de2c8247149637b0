package com.quanevo.analytics

/**
 * What the game sets up AnalyticsWrapper with.
 */
class AnalyticsConfig {
    var DEBUG = false
    var STORE_PLATFORM = ""
    var APPSFLYER_KEY = ""
}
