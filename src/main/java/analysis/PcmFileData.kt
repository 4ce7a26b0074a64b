package analysis

import android.graphics.Rect

/**
 * 一个 PCM 文件及其格式
 * @param bitRate 每个采样的位数（8、16 或 32）
 * @param rect 波形图尺寸
 */
data class PcmFileData(
    val path: String,
    val sampleRate: Int,
    val bitRate: Int,
    val channels: Int,
    val rect: Rect
)
