package recordsound

/**
 * Each default is a new empty list, but copy() shares the lists, so mutating one instance affects
 * its copies.
 */
data class RecordSoundBean(
    val speech: MutableList<Any> = mutableListOf(),
    val snoring: MutableList<Any> = mutableListOf(),
    val cough: MutableList<Any> = mutableListOf(),
    val molars: MutableList<Any> = mutableListOf(),
    val apnea: MutableList<Any> = mutableListOf(),
    val environment: MutableList<Any> = mutableListOf(),
    val featuredSpeech: MutableList<Any> = mutableListOf(),
    val featuredSnoring: MutableList<Any> = mutableListOf(),
    val featuredCough: MutableList<Any> = mutableListOf(),
    val featuredMolars: MutableList<Any> = mutableListOf(),
    val featuredApnea: MutableList<Any> = mutableListOf(),
    val featuredEnvironment: MutableList<Any> = mutableListOf()
)
