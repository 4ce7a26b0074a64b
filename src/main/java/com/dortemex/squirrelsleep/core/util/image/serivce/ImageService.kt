/*
 * Declares image loading and processing operations. These cover decoding bitmaps from files,
 * drawable and raw resources and assets, with optional downsampling or scaling, reading EXIF
 * rotation, blurring, changing brightness and listing image folders. Only getBitmap has a body
 * here; every other method is left to implementations.
 */
package com.dortemex.squirrelsleep.core.util.image.serivce

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import com.dortemex.squirrelsleep.core.util.image.model.ImageFolderModel
import java.io.File
import java.io.IOException

interface ImageService {
    fun getBitmap(filePath: String, cache: Boolean = false): Bitmap? {
        val file = File(filePath)
        // A missing file gives null without decoding; otherwise the result is
        // BitmapFactory.decodeFile's, which is also null when the file cannot be decoded.
        if (!file.exists()) return null
        return BitmapFactory.decodeFile(filePath)
    }

    fun loadDrawableBitmap(context: Context, @DrawableRes drawableId: Int): Bitmap

    fun loadRawBitmap(context: Context, @RawRes rawId: Int): Bitmap
    fun loadRawBitmapScaled(context: Context, @RawRes rawId: Int, w: Int, h: Int): Bitmap
    fun decodeSampledBitmap(path: String, reqSize: Int, cache: Boolean): Bitmap?

    fun decodeScaledBitmap(path: String, size: Int, cache: Boolean): Bitmap?
    fun getBitmapFromAsset(context: Context, filePath: String): Bitmap?
    fun getExifRotation(filePath: String): Int
    fun drawableToBitmap(drawable: Drawable): Bitmap
    fun applyBlur(source: Bitmap, radius: Float): Bitmap
    fun adjustBrightness(bitmap: Bitmap, brightness: Float): Bitmap
    @Throws(IOException::class)
    fun loadImageFolders(context: Context): List<ImageFolderModel>
}
