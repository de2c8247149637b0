/*
 * Runs one daemon thread that, every 5 seconds, opens a TCP connection to the host and port of the
 * invite server's URL with a 3-second timeout and stores whether it worked. isInternetAvailable
 * only reads the last stored result, which is false until the first check finishes.
 */
package com.quanevo.dominiclub

import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL

/**
 * Checks in the background, every few seconds, that the club's servers can be reached.
 */
object ConnectionChecker {
    private const val m_checkIntervalMs = 5000L
    private const val m_timeoutMs = 3000
    /**
     * Volatile, so the game's threads see each value the checking thread writes.
     */
    @Volatile
    private var m_isAvailable = false
    private var m_thread: Thread? = null

    @Synchronized
    fun startChecks() {
        // Together with @Synchronized, this check means repeated calls start only one thread.
        if (m_thread != null)
            return
        m_thread = Thread {
            while (true) {
                m_isAvailable = canReachServer()
                Thread.sleep(m_checkIntervalMs)
            }
        }.apply { isDaemon = true; start() }
    }

    fun isInternetAvailable(): Boolean = m_isAvailable

    /**
     * Any failure, a bad URL included, counts as unreachable. A URL without a port uses its
     * scheme's default, e.g. 443 for https.
     */
    private fun canReachServer(): Boolean = try {
        val url = URL(ServerHelper.getInviteFriendsServerUrl())
        Socket().use { it.connect(InetSocketAddress(url.host, if (url.port < 0) url.defaultPort else url.port), m_timeoutMs) }
        true
    } catch (e: Exception) {
        false
    }
}
