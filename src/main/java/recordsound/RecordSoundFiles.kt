/*
 * Keeps recorded files in four replaceable, mutable category lists and exposes them merged as
 * files.
 */
package recordsound

import java.io.File

data class RecordSoundFiles(
    var speech: MutableList<File> = mutableListOf(),
    var snoring: MutableList<File> = mutableListOf(),
    var cough: MutableList<File> = mutableListOf(),
    var environment: MutableList<File> = mutableListOf()
) {
    /**
     * 所有类型的录音文件
     */
    val files: List<File>
        get() = speech + snoring + cough + environment
}
