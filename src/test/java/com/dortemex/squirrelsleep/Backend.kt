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
    private var port = 0

    fun start(context: Context) {
        if (::server.isInitialized) return
        server = StubBackend(context.getString(R.string.xxtea_key))
        val url = server.start()
        port = java.net.URI(url).port
        System.setProperty("squirrel.baseUrl", url)
    }

    /** Runs block with the backend unreachable, then brings it back on the same port. */
    fun <T> offline(block: () -> T): T {
        server.shutdown()
        try {
            return block()
        } finally {
            server.start(port)
        }
    }
}
