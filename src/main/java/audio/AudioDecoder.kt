/*
 * A clip counts as silent when its file is missing or empty, before its stored decibel is even
 * compared with SILENT_DECIBEL.
 */
package audio

import com.sz.sleep.api.entity.SleepAudio
import java.io.File

/**
 * 录音片段的检查
 */
object AudioDecoder {
    /**
     * 低于此分贝（AudioSegmenter.toDecibels 的刻度，平均振幅约 60 以下）视为静音
     */
    const val SILENT_DECIBEL = 45.0

    /**
     * 片段是否无声：音频文件不存在或为空，或峰值分贝低于 SILENT_DECIBEL
     */
    @JvmStatic
    fun isSilentAudio(sample: SleepAudio): Boolean {
        val file = File(sample.audioPath)
        if (!file.exists() || file.length() == 0L) return true
        return sample.decibel < SILENT_DECIBEL
    }
}
