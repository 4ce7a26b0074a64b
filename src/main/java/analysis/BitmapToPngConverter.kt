/*
 * Writes a bitmap to a PNG file, creating missing parent directories first; every failure is only
 * logged, and the caller gets no result.
 */
package analysis

import android.graphics.Bitmap
import com.blankj.utilcode.util.LogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Bitmap到PNG转换工具类
 */
object BitmapToPngConverter {
    
    /**
     * 将Bitmap保存为PNG文件
     * @param bitmap 要保存的Bitmap
     * @param outputPath 输出文件路径
     */
    fun saveBitmapAsPng(bitmap: Bitmap?, outputPath: String) {
        // A null bitmap or empty path is logged and returns before any file is touched.
        if (bitmap == null || outputPath.isEmpty()) {
            LogUtils.d("BitmapToPngConverter", "Invalid bitmap or output path")
            return
        }
        
        try {
            val outputFile = File(outputPath)
            
            // 确保输出目录存在
            val parentDir = outputFile.parentFile
            // If the directory still cannot be made, the FileOutputStream constructor throws
            // FileNotFoundException, which the IOException branch logs.
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs()
            }
            
            // 使用 use 方法确保流正确关闭
            FileOutputStream(outputFile).use { fos ->
                val success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush() // 显式刷新
                // compress reports failure by returning false rather than throwing, so this log is
                // the only sign of it.
                if (success) {
                    LogUtils.d("BitmapToPngConverter", "Successfully converted bitmap to PNG: $outputPath")
                } else {
                    LogUtils.d("BitmapToPngConverter", "Failed to compress bitmap to PNG")
                }
            }
        } catch (e: IOException) {
            LogUtils.d("BitmapToPngConverter", "Error converting bitmap to PNG: ${e.message}")
        } catch (e: Exception) {
            LogUtils.d("BitmapToPngConverter", "Unexpected error converting bitmap to PNG: ${e.message}")
        }
    }
}
