/*
 * Reads a raw PCM file and writes AAC-LC frames at 16000 Hz, mono, 32 kbps, each with a 7-byte
 * ADTS header. encode builds and starts a MediaCodec encoder and hands it, with the two open
 * streams, to encodeStream. encodeStream feeds input and drains output in one loop until the
 * encoder signals end of stream. On any exception the output file is deleted, and the codec is
 * stopped and released in every case.
 */
package audio

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import com.blankj.utilcode.util.LogUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * 把录音得到的 PCM 文件（16 位、单声道、16000 Hz）编码为带 ADTS 头的 AAC 文件
 * @param aacPath 输出的 AAC 文件路径
 * @param srcPath 源 PCM 文件路径
 */
class AacEncoder(private val aacPath: String, private val srcPath: String) {

    /**
     * 编码 file（为空时用 srcPath）。失败只记日志，不留下不完整的输出文件。
     */
    fun encode(file: File?) {
        val source = file ?: File(srcPath)
        if (!source.exists()) {
            LogUtils.e("AacEncoder", "PCM 文件不存在: ${source.path}")
            return
        }
        var codec: MediaCodec? = null
        val output = File(aacPath)
        try {
            val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNELS)
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)
            // Matches INPUT_CHUNK, which is the most that encodeStream reads into one input
            // buffer.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, INPUT_CHUNK)
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            FileInputStream(source).use { input ->
                FileOutputStream(output).use { out ->
                    encodeStream(codec, input, out)
                }
            }
        } catch (e: Exception) {
            LogUtils.e("AacEncoder", "AAC 编码失败: ${e.message}", e)
            output.delete()
        } finally {
            try {
                // stop can throw when the codec never reached the started state; the exception is
                // caught so that release still runs.
                codec?.stop()
            } catch (_: Exception) {
            }
            codec?.release()
        }
    }

    /**
     * Each pass queues at most one input buffer and takes at most one output buffer, and each wait
     * is limited to TIMEOUT_US. After end of input is queued, the passes only drain. The loop
     * leaves only on an output buffer flagged end of stream.
     */
    private fun encodeStream(codec: MediaCodec, input: FileInputStream, out: FileOutputStream) {
        val info = MediaCodec.BufferInfo()
        val chunk = ByteArray(INPUT_CHUNK)
        var inputDone = false
        var totalBytes = 0L
        while (true) {
            if (!inputDone) {
                val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                if (inIndex >= 0) {
                    val buffer = codec.getInputBuffer(inIndex)!!
                    buffer.clear()
                    // Reads no more than the buffer can take, and no more than chunk holds.
                    val read = input.read(chunk, 0, Math.min(chunk.size, buffer.remaining()))
                    // 时间戳按已送入的采样数计算：每个采样 2 字节
                    val ptsUs = totalBytes / 2 * 1_000_000L / SAMPLE_RATE
                    // A read of -1 at end of file, or of 0, queues an empty buffer flagged end of
                    // stream.
                    if (read <= 0) {
                        codec.queueInputBuffer(inIndex, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        buffer.put(chunk, 0, read)
                        codec.queueInputBuffer(inIndex, 0, read, ptsUs, 0)
                        totalBytes += read
                    }
                }
            }
            val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            if (outIndex >= 0) {
                val buffer = codec.getOutputBuffer(outIndex)!!
                // Codec-config buffers and empty buffers are released without being written, so
                // the file holds only frames with headers.
                if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                    // The header's length field counts the header itself, so the frame size
                    // including its 7 bytes is passed.
                    val frame = ByteArray(info.size + ADTS_HEADER_SIZE)
                    writeAdtsHeader(frame, frame.size)
                    buffer.position(info.offset)
                    buffer.get(frame, ADTS_HEADER_SIZE, info.size)
                    out.write(frame)
                }
                codec.releaseOutputBuffer(outIndex, false)
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    break
                }
            }
        }
    }

    companion object {
        const val SAMPLE_RATE = 16000
        const val CHANNELS = 1
        const val BIT_RATE = 32000
        private const val INPUT_CHUNK = 4096
        private const val TIMEOUT_US = 10_000L
        private const val ADTS_HEADER_SIZE = 7

        // ADTS 采样率索引：16000 Hz 为 8
        private const val FREQ_INDEX = 8
        private const val PROFILE_LC = 2

        /**
         * 写 7 字节 ADTS 头（无 CRC），length 为含头的帧长
         */
        fun writeAdtsHeader(frame: ByteArray, length: Int) {
            frame[0] = 0xFF.toByte()
            frame[1] = 0xF1.toByte()
            frame[2] = (((PROFILE_LC - 1) shl 6) + (FREQ_INDEX shl 2) + (CHANNELS shr 2)).toByte()
            // The 13-bit length is split over three bytes: its top 2 bits end byte 3, the next 8
            // fill byte 4 and the last 3 start byte 5. For example, 207 gives 0, 25 and 7.
            frame[3] = (((CHANNELS and 3) shl 6) + (length shr 11)).toByte()
            frame[4] = ((length and 0x7FF) shr 3).toByte()
            frame[5] = (((length and 7) shl 5) + 0x1F).toByte()
            frame[6] = 0xFC.toByte()
        }
    }
}
