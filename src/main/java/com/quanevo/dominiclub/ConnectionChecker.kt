package com.quanevo.dominiclub

object ConnectionChecker {
    fun startChecks() {}

    fun isInternetAvailable(): Boolean = false
}
