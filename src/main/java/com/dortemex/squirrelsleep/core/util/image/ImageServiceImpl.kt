/*
 * Implements ImageService using Android graphics and MediaStore APIs. It decodes files, raw
 * resources and assets into bitmaps, with optional downscaling or hardware config. It also
 * rasterizes drawables, clips bitmaps to rounded corners, rotates them, counts non-black pixels,
 * and groups device images into folders. The object keeps no state, so each call depends only on
 * its arguments. The file and asset decoders return null when a file is missing or cannot be read,
 * while the raw-resource and drawable loaders assume the resource decodes.
 */
package com.dortemex.squirrelsleep.core.util.image

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.core.content.ContextCompat
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.util.image.model.ImageFolderModel
import com.dortemex.squirrelsleep.core.util.image.model.ImageModel
import com.dortemex.squirrelsleep.core.util.image.serivce.ImageService
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.jvm.Throws
import kotlin.math.sqrt

object ImageServiceImpl : ImageService {

    private fun dateToSeconds(day: Int, month: Int, year: Int): Long {
        val date = TimeUtils.parse("$day.$month.$year", "dd.MM.yyyy")
        return TimeUnit.MILLISECONDS.toSeconds(date?.time ?: 0L)
    }

    /**
     * flippedSize is a byte budget, and the size is estimated at 4 bytes per pixel. For example, a
     * 4000x3000 image is 48,000,000 bytes; with a budget of 12,000,000 the divisor is sqrt(4) = 2
     * and targetHeight is 1500. The decoder then scales by inTargetDensity/inDensity = 1495/3000,
     * giving about 1993x1495. Images within the budget are decoded at full size.
     */
    override fun decodeScaledBitmap(
        path: String,
        flippedSize: Int,
        packageHardwareAbove29: Boolean
    ): Bitmap? {
        val buildVersion = Build.VERSION.SDK_INT
        if (File(path).exists().not()) return null
        val options = BitmapFactory.Options()
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)

        val outWidth = options.outWidth
        val outHeight = options.outHeight

        val bitmapSize: Long = (outWidth * outHeight * 4).toLong()
        return if (bitmapSize > flippedSize) {
            val divisor = sqrt(bitmapSize.toDouble() / flippedSize)
            val targetHeight = (outHeight / divisor).toInt()
            val scaledOptions = BitmapFactory.Options()
            scaledOptions.inDensity = options.outHeight
            // The decoder scales every dimension by inTargetDensity divided by inDensity.
            scaledOptions.inTargetDensity = targetHeight - 5
            // HARDWARE bitmaps are immutable and their pixels cannot be read back, so callers that
            // need getPixel or a Canvas must pass false.
            if (packageHardwareAbove29 && buildVersion >= Build.VERSION_CODES.O) {
                scaledOptions.inPreferredConfig = Bitmap.Config.HARDWARE
            }
            BitmapFactory.decodeFile(path, scaledOptions)
        } else {
            // The same options are reused for the full decode, so the bounds flag must be cleared
            // first or no bitmap is returned.
            options.inJustDecodeBounds = false
            if (packageHardwareAbove29 && buildVersion >= Build.VERSION_CODES.O) {
                options.inPreferredConfig = Bitmap.Config.HARDWARE
            }

            BitmapFactory.decodeFile(path, options)
        }

    }

    /**
     * Decodes at full size with no scaling, and returns null for a missing file.
     */
    override fun getBitmap(filePath: String, hardware: Boolean): Bitmap? {
        val optionsGlide = BitmapFactory.Options()
        val file = File(filePath)
        if (file.exists().not()) return null
        if (hardware && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            optionsGlide.inPreferredConfig = Bitmap.Config.HARDWARE
        return BitmapFactory.decodeFile(filePath, optionsGlide)
    }

    /**
     * Rasterizes the drawable at its intrinsic size. A drawable with no intrinsic size reports -1,
     * which makes createBitmap throw.
     */
    override fun loadDrawableBitmap(context: Context, @DrawableRes resId: Int): Bitmap {
        val vectorDrawable = ContextCompat.getDrawable(context, resId)!!
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas()
        canvas.setBitmap(bitmap)
        vectorDrawable.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        vectorDrawable.draw(canvas)
        return bitmap
    }

    /**
     * The side picked by useWidth becomes about inTargetDensity pixels, and the other side scales
     * in proportion. For example, a 2000x1000 file with useWidth true and a target of 500 decodes
     * to 500x250. With useWidth false, the same file decodes to 1000x500.
     */
    override fun decodeSampledBitmap(
        filePath: String,
        inTargetDensity: Int,
        useWidth: Boolean
    ): Bitmap? {
        return BitmapFactory.Options().run {
            inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, this)
            inJustDecodeBounds = false
            if (useWidth) {
                inDensity = outWidth
            } else {
                inDensity = outHeight
            }
            this.inTargetDensity = inTargetDensity
            BitmapFactory.decodeFile(filePath, this)
        }
    }

    override fun loadRawBitmapScaled(
        context: Context,
        @RawRes raw: Int,
        width: Int,
        height: Int
    ): Bitmap {
        val inputStream: InputStream = context.resources.openRawResource(raw)
        val bitmap = BitmapFactory.decodeStream(inputStream)
        // The smaller of the two ratios is used, so the result fits inside width by height and
        // keeps its aspect ratio. For example, a 1000x500 raw image and a 300x300 box give
        // min(0.6, 0.3) = 0.3, for a 300x150 result.
        val scale = (height.toFloat() / bitmap.height).coerceAtMost(width.toFloat() / bitmap.width)
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        val scaledBitmap =
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        return scaledBitmap
    }

    override fun loadRawBitmap(context: Context, @RawRes raw: Int): Bitmap {
        val inputStream: InputStream = context.resources.openRawResource(raw)
        return BitmapFactory.decodeStream(inputStream)
    }

    /**
     * Draws an opaque rounded rectangle as a mask, then draws the bitmap with SRC_IN, so only
     * pixels inside the rectangle are kept. The corners outside the radius stay transparent, and
     * the result is always a same-sized ARGB_8888 bitmap.
     */
    override fun adjustBrightness(bitmap: Bitmap, radius: Float): Bitmap {
        val roundedBitmap = Bitmap.createBitmap(
            bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(roundedBitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.BLACK
        val rectF = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        canvas.drawRoundRect(rectF, radius, radius, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return roundedBitmap
    }

    /**
     * Rotates by radius degrees. createBitmap sizes the output to the rotated bounds, so 90 swaps
     * width and height, and filtering smooths the edges.
     */
    override fun applyBlur(bitmap: Bitmap, radius: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(radius)
        return Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
        )
    }

    /**
     * Works the same way as loadDrawableBitmap, but on a drawable the caller already holds, with
     * the same limit on intrinsic size.
     */
    override fun drawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas()
        canvas.setBitmap(bitmap)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)

        return bitmap
    }

    /**
     * Any Throwable, such as a missing asset or running out of memory, gives null. decodeStream
     * also returns null when the data is not an image.
     */
    override fun getBitmapFromAsset(context: Context, filePath: String): Bitmap? {
        return try {
            val assets = context.resources.assets
            val inputStream = assets.open(filePath)
            BitmapFactory.decodeStream(inputStream)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Returns the number of pixels whose RGB is not all zero, ignoring alpha, or 0 when the file
     * does not decode. getPixel is called once per pixel, so a 12-megapixel image makes 12 million
     * calls.
     */
    override fun getExifRotation(path: String): Int {
        var rotationCount = 0
        val bmp = BitmapFactory.decodeFile(path) ?: return 0
        // Count the pixels that are not pure black
        for (x in 0 until bmp.width) {
            for (y in 0 until bmp.height) {
                val pixelValue = bmp.getPixel(x, y)
                if (Color.red(pixelValue) != 0 || Color.green(pixelValue) != 0 || Color.blue(
                        pixelValue
                    ) != 0
                ) rotationCount++
            }
        }
        return rotationCount
    }

    @SuppressLint("InlinedApi")
    @Throws(IOException::class)
    override fun loadImageFolders(context: Context): List<ImageFolderModel> {
        val imageDirMap =
            mutableMapOf<Long, ImageFolderModel>() // 这里保持插入顺

        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DATA
        )
        val selection = MediaStore.Images.Media.DATE_ADDED + " >= ?"

        Log.d("ImageServiceImpl", "getAllMediaImagesFolder")
        // DATE_ADDED is stored in seconds since the epoch. Sorting newest first means the first
        // row seen for each bucket is that folder's newest image.
        val query = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // URI for external images
            projection, // Columns to retrieve
            selection,  // Selection criteria
            arrayOf("0"), // Selection arguments: added at or after 0, so every image
            "${MediaStore.Images.Media.DATE_ADDED} DESC" // 按时间降序排序
        )

        // A null cursor skips the loop and returns an empty list. A missing column makes
        // getColumnIndexOrThrow throw IllegalArgumentException.
        query?.use { cursor ->

            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val dateAddedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
            val displayNameColumn =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
            val dirNameColumn =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            val dirIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
            val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)

            while (cursor.moveToNext()) {
                val id = cursor.getLong(idColumn) // ID of the image
                val dateAdded = cursor.getLong(dateAddedColumn) // Date added
                val date = Date(TimeUnit.SECONDS.toMillis(dateAdded))
                val name = cursor.getString(displayNameColumn) // Name of the image
                // An image with no bucket name is grouped under the name "0".
                val dirName = cursor.getString(dirNameColumn) ?: "0"
                val dirId = cursor.getLong(dirIdColumn) // ID of the folder
                val path = cursor.getString(dataColumn)
                val imageUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    id
                ) // Create URI for the image

                val model = ImageModel(
                    id = id, contentUri = imageUri, path = path, name = name, dataAdded = date
                )

                // Images are grouped by BUCKET_ID, not by name. Rows for a known bucket are
                // appended to its mutable list, so each folder's images stay newest first.
                if (imageDirMap.containsKey(dirId)) {
                    imageDirMap[dirId]?.images?.add(model)
                } else {
                    // The first image met for a bucket, its newest, becomes the folder's cover.
                    imageDirMap[dirId] = ImageFolderModel(
                        id = dirId,
                        coverUri = imageUri,
                        name = dirName,
                        images = mutableListOf(model)
                    )
                }
            }
        }
        // Folders come out in order of their newest image, most recent first.
        return imageDirMap.values.toList()
    }
}
