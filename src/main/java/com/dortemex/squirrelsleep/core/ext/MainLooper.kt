/*
 * A Handler on the main looper: runOnMainThread runs the task inline when called on the main
 * thread and posts it otherwise, while postToMainDelayed always queues it.
 */
package com.dortemex.squirrelsleep.core.ext

import android.os.Handler
import android.os.Looper

object MainLooper : Handler(Looper.getMainLooper()) {

    fun isMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    fun runOnMainThread(runnable: Runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run()
        } else {
            post(runnable)
        }
    }

    fun postToMainDelayed(runnable: Runnable, delay: Long) {
        postDelayed(runnable, delay)
    }

}
