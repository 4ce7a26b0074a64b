/*
 * Reads an audio file's length in milliseconds from the first track whose MIME type starts with
 * "audio/", using MediaExtractor track metadata; a missing file, no audio track or any exception
 * gives -1.
 */
package analysis

import android.media.MediaExtractor
import android.media.MediaFormat
import com.blankj.utilcode.util.FileUtils

/**
 * 音频时长读取器
 */
object AudioDurationReader {
    
    /**
     * 获取音频文件时长（毫秒）
     * @param audioPath 音频文件路径
     * @return 音频时长（毫秒），失败返回-1
     */
    fun getAudioDurationMs(audioPath: String): Long {
        if (!FileUtils.isFileExists(audioPath)) {
            return -1
        }
        
        return try {
            val mediaExtractor = MediaExtractor()
            mediaExtractor.setDataSource(audioPath)
            
            val trackCount = mediaExtractor.trackCount
            for (i in 0 until trackCount) {
                val format = mediaExtractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                
                // A null MIME fails this check, so that track is skipped; KEY_DURATION is in
                // microseconds, e.g. 5,250,000 becomes 5250 ms.
                if (mime?.startsWith("audio/") == true) {
                    val durationUs = format.getLong(MediaFormat.KEY_DURATION)
                    mediaExtractor.release()
                    return durationUs / 1000 // 转换为毫秒
                }
            }

            mediaExtractor.release()
            -1
            
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }
}
