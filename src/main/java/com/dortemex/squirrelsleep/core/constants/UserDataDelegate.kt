/*
 * A property delegate that keeps the user both in preferences and in memory. Reads come from the
 * state flow's value, never from storage. A write saves or removes the stored JSON first, then
 * updates the state flow and emits an event, so collectors see a user that is already saved.
 */
package com.dortemex.squirrelsleep.core.constants

import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.core.util.XzPref
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.reflect.KProperty

/**
 * The signed-in user (guest or logged in), kept as JSON under key. userState holds the current
 * user; userEvents tells each change as it is made.
 */
class UserDataDelegate(private val key: String) {
    private val adapter = moshi.adapter(LoginUserData::class.java)

    /**
     * Absent or unparsable stored JSON starts the user as null instead of throwing.
     */
    private val state = MutableStateFlow(
        runCatching { adapter.fromJson(XzPref.get().getString(key, "")) }.getOrNull()
    )
    private val events = MutableSharedFlow<LoginUserData?>(extraBufferCapacity = 1)

    val userState: StateFlow<LoginUserData?> = state
    val userEvents: SharedFlow<LoginUserData?> = events

    operator fun getValue(thisRef: Any?, property: KProperty<*>?): LoginUserData? = state.value

    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: LoginUserData?) {
        if (value != null) XzPref.get().putString(key, adapter.toJson(value)) else XzPref.get().remove(key)
        state.value = value
        // Setting an equal user again still emits here, although the state flow sees no change.
        events.tryEmit(value)
    }
}
