/*
 * Groups SleepAudio entries into one mutable list per sound category, with a matching featured
 * list for each of the same six categories. Every list starts empty, and because the properties
 * are val, callers add to the lists rather than replace them.
 */
package recordsound

import com.sz.sleep.api.entity.SleepAudio

/**
 * copy() passes the same list references, so changes to a copy's lists also show in the original.
 */
data class RecordSoundBean(
    val speech: MutableList<SleepAudio> = mutableListOf(),
    val snoring: MutableList<SleepAudio> = mutableListOf(),
    val cough: MutableList<SleepAudio> = mutableListOf(),
    val molars: MutableList<SleepAudio> = mutableListOf(),
    val apnea: MutableList<SleepAudio> = mutableListOf(),
    val environment: MutableList<SleepAudio> = mutableListOf(),
    val featuredSpeech: MutableList<SleepAudio> = mutableListOf(),
    val featuredSnoring: MutableList<SleepAudio> = mutableListOf(),
    val featuredCough: MutableList<SleepAudio> = mutableListOf(),
    val featuredMolars: MutableList<SleepAudio> = mutableListOf(),
    val featuredApnea: MutableList<SleepAudio> = mutableListOf(),
    val featuredEnvironment: MutableList<SleepAudio> = mutableListOf()
)
