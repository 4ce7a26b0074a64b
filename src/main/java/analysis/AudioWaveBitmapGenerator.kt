/*
 * Renders a raw PCM file as a waveform bitmap and reports its duration. generateWaveBitmap picks a
 * memory-bounded scale and asks createWavePathWithFallback for a path. That method calls
 * buildWavePath and retries once with another sample width when most columns come out empty.
 * buildWavePath reads the file twice: first to find the peak that sets a gain, then to turn each
 * column's min and max into a filled rectangle. forEachSample decodes the samples for both passes.
 */
package analysis

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import com.blankj.utilcode.util.LogUtils
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

object AudioWaveBitmapGenerator {

    /**
     * Duration comes only from file size and format. E.g. 16-bit stereo at 44100 Hz is 4 bytes per
     * frame and 176,400 bytes per second, so a 1,764,000-byte file gives 10,000 ms. A zero
     * bytesPerSecond throws ArithmeticException, which is caught into 0.
     */
    fun getAudioDurationMs(pcmFileData: PcmFileData): Long {
        return try {
            val file = File(pcmFileData.path)
            if (!file.exists()) return 0L
            val bytesPerFrame = (pcmFileData.bitRate / 8) * pcmFileData.channels
            val bytesPerSecond = pcmFileData.sampleRate * bytesPerFrame
            val durationMs = (file.length() * 1000) / bytesPerSecond
            durationMs
        } catch (e: Exception) {
            LogUtils.d("AudioWaveBitmapGenerator", "Failed to calculate audio duration: ${e.message}")
            0L
        }
    }

    /**
     * Reads little-endian samples from the buffer's position. Stereo pairs are averaged into one
     * value per action call. 8-bit is a signed byte over 128, 32-bit is an IEEE float, and any
     * other bit rate is read as a short over 32768. Bytes short of a whole frame are left unread.
     */
    private fun forEachSample(buffer: ByteBuffer, bitRate: Int, channels: Int, action: (Float) -> Unit) {
        when (bitRate) {
            8 -> {
                while (buffer.remaining() >= channels * 1) {
                    var sample = buffer.get() / 128f
                    if (channels == 2 && buffer.remaining() >= 1) {
                        val s2 = buffer.get() / 128f
                        sample = (sample + s2) / 2f
                    }
                    action(sample)
                }
            }
            32 -> {
                while (buffer.remaining() >= channels * 4) {
                    var sample = buffer.float
                    if (channels == 2 && buffer.remaining() >= 4) {
                        val s2 = buffer.float
                        sample = (sample + s2) / 2f
                    }
                    action(sample)
                }
            }
            else -> {
                while (buffer.remaining() >= channels * 2) {
                    var sample = buffer.short / 32768f
                    if (channels == 2 && buffer.remaining() >= 2) {
                        val s2 = buffer.short / 32768f
                        sample = (sample + s2) / 2f
                    }
                    action(sample)
                }
            }
        }
    }

    /**
     * Block size is frames per read and Y factor is the bitmap height in pixels. Gain cap bounds
     * the normalisation, and contrast power and boost shape the curve in buildWavePath.
     */
    const val DEFAULT_BLOCK_SIZE = 1024
    const val DEFAULT_Y_FACTOR = 100
    const val DEFAULT_GAIN_CAP = 30f
    const val DEFAULT_CONTRAST_POWER = 1.8f
    const val DEFAULT_CONTRAST_BOOST = 1.5f
    
    /**
     * 生成包含波形和时长信息的Bitmap
     * 空列比例超过阈值(0.6)时进行一次fallback尝试(bitRate 为 32 时改用 16，否则改用 32)
     */
    fun generateWaveBitmap(pcmFileData: PcmFileData): WaveBitmapResult {
        return try {
            val rect = pcmFileData.rect
            if (rect.isEmpty || pcmFileData.path.isEmpty()) {
                return WaveBitmapResult(null, 0L)
            }
            
            // 计算时长
            val duration = if (File(pcmFileData.path).exists()) {
                getAudioDurationMs(pcmFileData)
            } else 0L
            
            // 按屏幕密度缩放（最多 2 倍），并限制内存占用
            val scaleRaw = Math.rint(Resources.getSystem().displayMetrics.density.toDouble()).toInt()
            var scaleFactor = Math.max(1, Math.min(2, scaleRaw))
            val maxPixels = Runtime.getRuntime().maxMemory() / 8
            while (scaleFactor > 1 &&
                rect.width().toLong() * scaleFactor * DEFAULT_Y_FACTOR * scaleFactor * 4L > maxPixels) {
                scaleFactor--
            }
            if (scaleFactor < 1) scaleFactor = 1

            // Only rect's width is used; the height is always DEFAULT_Y_FACTOR times the scale. A
            // scaled bitmap is filtered back down to width by 100 below, and the larger one is
            // recycled.
            val effectiveRect = if (scaleFactor == 1)
                Rect(0, 0, rect.width(), DEFAULT_Y_FACTOR)
            else
                Rect(0, 0, rect.width() * scaleFactor, DEFAULT_Y_FACTOR * scaleFactor)

            // 用缩放后的尺寸构造新的 PcmFileData
            val waveData = PcmFileData(
                path = pcmFileData.path, sampleRate = pcmFileData.sampleRate,
                bitRate = pcmFileData.bitRate, channels = pcmFileData.channels, rect = effectiveRect
            )

            var bitmap = Bitmap.createBitmap(effectiveRect.width(), effectiveRect.height(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.TRANSPARENT)

            val wavePath = createWavePathWithFallback(waveData)

            wavePath?.let {
                val paint = Paint().apply {
                    color = Color.BLUE
                    style = Paint.Style.FILL
                    isAntiAlias = false
                    strokeWidth = 1f
                }
                canvas.drawPath(it, paint)
            }
            if (scaleFactor != 1) {
                val scaled = Bitmap.createScaledBitmap(bitmap, rect.width(), DEFAULT_Y_FACTOR, true)
                bitmap.recycle()
                bitmap = scaled
            }
            
            WaveBitmapResult(bitmap, duration)
            
        } catch (e: Exception) {
            LogUtils.d("AudioWaveBitmapGenerator", "Failed to generate wave bitmap with duration: ${e.message}")
            WaveBitmapResult(null, 0L)
        }
    }
    
    /**
     * 生成波形路径并统一处理 fallback（仅一次）
     */
    fun createWavePathWithFallback(pcmFileData: PcmFileData): Path? {
        return try {
            val original = buildWavePath(pcmFileData, pcmFileData.bitRate)
            if (original.first == null) return null
            // buildWavePath gives a null path for a zero width, so the width is non-zero here.
            // E.g. 700 empty of 1000 columns is 0.7 and triggers one retry, as 32-bit floats or as
            // 16-bit when already 32. Any non-null retry path is returned even if it has more
            // empty columns.
            val ratio = original.second.toDouble() / pcmFileData.rect.width()
            // 条件：空列比例 > 0.6
            if (ratio > 0.6) {
                LogUtils.d("AudioWaveBitmapGenerator", String.format(Locale.US, "High empty-column ratio=%.2f; attempting fallback bitRate", ratio))
                val fallbackBitRate = if (pcmFileData.bitRate == 32) 16 else 32
                val fb = PcmFileData(
                    pcmFileData.path,
                    pcmFileData.sampleRate,
                    fallbackBitRate,
                    pcmFileData.channels,
                    pcmFileData.rect
                )
                val (p2, zero2) = buildWavePath(fb, fallbackBitRate)
                if (p2 != null) {
                    LogUtils.d("AudioWaveBitmapGenerator", "Fallback parsing succeeded with bitRate=$fallbackBitRate, zeroCols=$zero2")
                    return p2
                }
            }
            original.first
        } catch (e: Exception) {
            LogUtils.d("AudioWaveBitmapGenerator", "Failed to generate wave path: ${e.message}")
            null
        }
    }

    /**
     * 构建波形路径：返回 Pair(路径, 空列数量)
     * 对 peak 做动态归一化：整段最大 peak>0 时 gain=min(1/peak,CAP) 放大。
     */
    private fun buildWavePath(pcmFileData: PcmFileData, bitRate: Int): Pair<Path?, Int> {
        val file = File(pcmFileData.path)
        if (!file.exists()) return Pair(null, 0)
        val path = Path()
        val rect = pcmFileData.rect
        // Frame size follows the bitRate argument, and a trailing partial frame is dropped.
        // samplesPerColumn rounds up: 10,000 frames over 300 columns gives 34, so columns 0–293
        // get 34 frames, column 294 gets 4, and the trailing loop draws the last 5.
        val bytesPerSample = bitRate / 8
        val bytesPerFrame = bytesPerSample * pcmFileData.channels
        val totalFrames = (file.length() / bytesPerFrame).toInt()
        if (totalFrames <= 0 || rect.width() <= 0 || rect.height() <= 0) return Pair(null, 0)
        val samplesPerColumn = (totalFrames + rect.width() - 1) / rect.width()
        val buffer = ByteArray(DEFAULT_BLOCK_SIZE * bytesPerFrame)

        // 第一遍：统计全局最大 peak
        var globalMaxAbs = 0f
        // The first pass only finds the largest absolute sample value in the whole file.
        FileInputStream(pcmFileData.path).use { fis ->
            fis.channel.position(0)
            var remainingBytes = file.length()
            while (remainingBytes > 0) {
                val toRead = if (remainingBytes > buffer.size) buffer.size else remainingBytes.toInt()
                val read = fis.read(buffer, 0, toRead)
                if (read <= 0) break
                val bb = ByteBuffer.wrap(buffer, 0, read).order(ByteOrder.LITTLE_ENDIAN)
                forEachSample(bb, bitRate, pcmFileData.channels) { s ->
                    val a = abs(s)
                    globalMaxAbs = max(globalMaxAbs, a)
                }
                remainingBytes -= read
            }
        }
        // Gain lifts the loudest sample to 1 but never past 30x. E.g. a peak of 0.25 gives gain 4,
        // a peak of 0.01 gives 30 rather than 100, and silence keeps 1.
        val gain = if (globalMaxAbs <= 0f) 1f else min(1f / globalMaxAbs, DEFAULT_GAIN_CAP)

        // 第二遍：真正生成路径
        var emptyColumns = 0
        var frameIndex = 0
        var columnIndex = 0
        val centerY = rect.centerY().toFloat()
        val rectHeight = rect.height().toFloat()
        // Each column is at least 10% of the height, so silence still draws a line; amplitude
        // spans the other 90%, half on each side of centerY.
        val minLinePixels = rect.height() * 0.10f
        var prevMin = 0f
        var prevMax = 0f
        val amplitudeScale = (rectHeight - minLinePixels) / 2f
        // Orders and clamps both y values into 0..height, pads a short column equally at both ends
        // (clamped at the edges), and adds a rectangle one pixel wide at x.
        fun addColumnRect(x: Int, yMinRaw: Float, yMaxRaw: Float) {
            var yMin = min(yMinRaw, yMaxRaw).coerceAtLeast(0f).coerceAtMost(rectHeight)
            var yMax = max(yMinRaw, yMaxRaw).coerceAtMost(rectHeight).coerceAtLeast(0f)
            val h = yMax - yMin
            if (h < minLinePixels) {
                val p = (minLinePixels - h) / 2f
                yMin = (yMin - p).coerceAtLeast(0f)
                yMax = (yMax + p).coerceAtMost(rectHeight)
            }
            path.addRect(x.toFloat(), yMin, min(rect.width().toFloat(), x + 1f), yMax, Path.Direction.CW)
        }
        FileInputStream(pcmFileData.path).use { fis ->
            fis.channel.position(0)
            while (columnIndex < rect.width() && frameIndex < totalFrames) {
                var colMin = Float.POSITIVE_INFINITY
                var colMax = Float.NEGATIVE_INFINITY
                var frameCountInCol = 0
                // Reads a column in chunks of at most DEFAULT_BLOCK_SIZE frames. frameIndex
                // advances by the whole frames actually read, so a short read at end of file ends
                // the column early.
                var remainingFramesInCol = samplesPerColumn
                while (remainingFramesInCol > 0 && frameIndex < totalFrames) {
                    val framesThisRead = if (remainingFramesInCol > DEFAULT_BLOCK_SIZE) DEFAULT_BLOCK_SIZE else remainingFramesInCol
                    val bytesToRead = framesThisRead * bytesPerFrame
                    val read = fis.read(buffer, 0, bytesToRead)
                    if (read <= 0) break
                    val bb = ByteBuffer.wrap(buffer, 0, read).order(ByteOrder.LITTLE_ENDIAN)
                    forEachSample(bb, bitRate, pcmFileData.channels) { s ->
                        val v = (s * gain).coerceIn(-1f, 1f)
                        colMin = min(colMin, v)
                        colMax = max(colMax, v)
                        frameCountInCol++
                    }
                    remainingFramesInCol -= framesThisRead
                    frameIndex += read / bytesPerFrame
                }
                // A column with no decoded samples draws nothing and is counted in emptyColumns,
                // the figure the fallback ratio uses.
                if (frameCountInCol > 0 && !colMin.isInfinite() && !colMax.isInfinite()) {
                    val rawMin = colMin
                    val rawMax = colMax
                    // Applies |v|^1.8 times 1.5, capped at 1, and keeps the sign. E.g. 0.5 becomes
                    // about 0.431, while 0.8 reaches the cap of 1.
                    fun contr(v: Float): Float {
                        val a = abs(v)
                        if (a <= 0f) return 0f
                        val curve = a.pow(DEFAULT_CONTRAST_POWER)
                        val boosted = (curve * DEFAULT_CONTRAST_BOOST).coerceIn(0f, 1f)
                        return if (v >= 0f) boosted else -boosted
                    }
                    val cMin = contr(rawMin)
                    val cMax = contr(rawMax)
                    // Screen y grows downward, so the column maximum sets the top edge; the
                    // contrasted values are kept for the trailing columns.
                    val rawYMin = centerY - cMax * amplitudeScale
                    val rawYMax = centerY - cMin * amplitudeScale
                    prevMin = cMin
                    prevMax = cMax
                    addColumnRect(columnIndex, rawYMin, rawYMax)
                    columnIndex++
                } else {
                    emptyColumns++
                    columnIndex++
                }
            }
        }
        // Columns left after the data ends repeat the last drawn extent, or a centred minimum line
        // if nothing was drawn. They are not counted as empty.
        while (columnIndex < rect.width()) {
            val rawYMin = centerY - prevMax * amplitudeScale
            val rawYMax = centerY - prevMin * amplitudeScale
            addColumnRect(columnIndex, rawYMin, rawYMax)
            columnIndex++
        }
        return Pair(path, emptyColumns)
    }
}
