package recordsound

/**
 * Properties are var, so whole lists can be replaced.
 */
data class RecordSoundFiles(
    var speech: MutableList<Any> = mutableListOf(),
    var snoring: MutableList<Any> = mutableListOf(),
    var cough: MutableList<Any> = mutableListOf(),
    var environment: MutableList<Any> = mutableListOf()
)
