/*
 * Runs one HTTP server for the whole JVM and publishes its URL through the squirrel.baseUrl system
 * property. start() returns at once once the server exists, so every test can call it. offline()
 * shuts the server down for the length of a block and then restarts it on the same port, so the
 * published URL stays valid.
 */
package com.dortemex.squirrelsleep

import android.content.Context
import com.dortemex.squirrelsleep.core.R
import server.StubBackend

/**
 * The stand-in backend for the start and the tests: one per JVM, on a free local port, which the
 * system property squirrel.baseUrl hands to the app (BaseUrlDelegate).
 */
object Backend {
    lateinit var server: StubBackend
        private set
    /**
     * Zero until start() picks a free port; restart() binds this same port again.
     */
    private var port = 0

    fun start(context: Context) {
        if (::server.isInitialized) return
        server = StubBackend(context.getString(R.string.xxtea_key))
        // A port of our choosing: MockWebServer then binds with SO_REUSEADDR, which its connections
        // inherit, so after offline() the port can be bound again while they linger in TIME_WAIT.
        port = java.net.ServerSocket(0).use { it.localPort }
        val url = server.start(port)
        System.setProperty("squirrel.baseUrl", url)
    }

    /** Runs block with the backend unreachable, then brings it back on the same port. */
    fun <T> offline(block: () -> T): T {
        server.shutdown()
        try {
            return block()
        } finally {
            restart()
        }
    }

    /** Connections the app still held may keep the port busy for a moment after shutdown. */
    private fun restart() {
        // Retries every 100 ms for up to ten seconds; after that the last BindException propagates
        // out of offline().
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            try {
                server.start(port)
                return
            } catch (e: java.net.BindException) {
                if (System.currentTimeMillis() > deadline) throw e
                Thread.sleep(100)
            }
        }
    }
}
