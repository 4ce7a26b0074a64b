package analysis

import android.graphics.Bitmap

/**
 * 波形图生成结果
 * @param duration 音频时长（毫秒）
 */
data class WaveBitmapResult(
    val bitmap: Bitmap?,
    val duration: Long
)
