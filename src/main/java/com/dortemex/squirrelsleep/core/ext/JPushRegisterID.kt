/*
 * Keeps the push registration id and broadcasts it through a replaying shared flow.
 * setRegistrationID records and emits a new id. emitRegistrationId re-emits the recorded id or,
 * when none is recorded, the id the push SDK currently holds. A collector that subscribes later
 * still gets the last emitted id.
 */
package com.dortemex.squirrelsleep.core.ext

import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The push registration id that is still to be reported to the backend. registrationIdFlow
 * tells it to whoever reports it; after a report succeeds the id is cleared.
 */
object JPushRegisterID {
    @Volatile
    private var registrationId: String? = null

    private val idFlow = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 1)

    val registrationIdFlow: SharedFlow<String> = idFlow

    /**
     * Records the id the push service gave (a null id clears it, as after it was reported) and
     * tells it at once.
     */
    fun setRegistrationID(context: Context?, registrationId: String?, platform: String?) {
        // Volatile, so a reader on another thread sees the new or cleared id. A null id emits
        // nothing, and the flow's replay still holds the last id.
        this.registrationId = registrationId
        if (registrationId != null) idFlow.tryEmit(registrationId)
    }

    /**
     * Tells the id again, so it is reported for the user now signed in: the recorded one, or once
     * reported (and cleared), the one the push service holds.
     */
    fun emitRegistrationId() {
        (registrationId ?: JPushInterface.getRegistrationID(Utils.getApp()).takeIf { it.isNotEmpty() })
            ?.let { idFlow.tryEmit(it) }
    }
}
