/*
 * Immutable value describing one saved audio clip, its sound category, timing and size.
 */
package app.sleep

data class AudioRecord(
    val filePath: String,
    val category: SoundType,
    val duration: Long,
    val recordTime: Long,
    val fileSize: Long
)
