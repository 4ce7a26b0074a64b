/*
 * Fills the view with a linear or radial gradient described by XML attributes. The init block
 * reads the gradient type, the start, end and radius values as fractions of the view size, a
 * comma-separated color string, optional stop positions and a tile mode. onSizeChanged turns those
 * fractions into pixels for the current width and height, builds the shader and installs it on
 * paint. onDraw passes the canvas and that paint to the replaceable drawer lambda between save and
 * restore, so subclasses can draw other shapes with the same gradient. The shader is rebuilt only
 * in onSizeChanged, so values changed later show up after the next size change.
 */
package com.dortemex.squirrelsleep.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.R

open class GradientView @JvmOverloads constructor(
    context: Context,
    attrRes: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : View(context, attrRes, defStyleAttr, defStyleRes) {

    /**
     * Shared with drawer; onSizeChanged sets its shader once a gradient has been built.
     */
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var colors = intArrayOf()
    var shader: Shader? = null
    var positions: FloatArray? = null
    var tileMode = Shader.TileMode.CLAMP

    /**
     * 1 selects a radial gradient; any other value gives a linear one.
     */
    var gradientType = 0
    /**
     * Coordinates are fractions of the view size, e.g. startX 0.5 on a 200 px wide view puts the
     * start at 100 px.
     */
    var startX = 0f
    var startY = 0f
    var radius = 0f
    /**
     * In pixels; 0 or less draws a plain rectangle instead of a rounded one.
     */
    var cornerRadius = 0f
    var endX = 0f
    var endY = 0f
    /**
     * Receives the canvas already saved by onDraw; the default covers the whole canvas with paint.
     */
    var drawer: (Canvas, Paint) -> Unit = { canvas: Canvas, paint: Paint ->
        if (cornerRadius <= 0f) {
            canvas.drawRect(Rect(0, 0, canvas.width, canvas.height), paint)
        } else {
            val rect = Rect(0, 0, canvas.width, canvas.height)
            val rectF = RectF(rect)
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
        }
    }
        set(value) {
            field = value
            // postInvalidate also works when drawer is assigned off the UI thread.
            postInvalidate()
        }

    init {
        if (attrRes != null) {
            val typedArray = context.obtainStyledAttributes(
                attrRes,
                R.styleable.GradientView,
                0, 0
            )
            gradientType = typedArray.getInteger(R.styleable.GradientView_gradientType, 0)

            startX = typedArray.getFloat(R.styleable.GradientView_startX, 0f)
            startY = typedArray.getFloat(R.styleable.GradientView_startY, 0f)
            radius = typedArray.getFloat(R.styleable.GradientView_radius, 0f)
            // getDimension converts units such as dp to pixels.
            cornerRadius = typedArray.getDimension(R.styleable.GradientView_cornerRadius, cornerRadius)
            endX = typedArray.getFloat(R.styleable.GradientView_endX, 0f)
            endY = typedArray.getFloat(R.styleable.GradientView_endY, 0f)

            // Expects a string such as "#FF0000,#0000FF" with no spaces, since entries are not
            // trimmed; a missing attribute or any entry parseColor rejects empties the whole list.
            colors = runCatching {  typedArray.getString(R.styleable.GradientView_colors)!!
                .split(",")
                .map {
                    Color.parseColor(it)
                }.toIntArray()
            }.getOrDefault(intArrayOf())

            // Null, from a missing or unparsable attribute, makes the shader space the colors
            // evenly.
            positions = runCatching {
                typedArray.getString(R.styleable.GradientView_positions)!!
                .split(",")
                .map { it.toFloat() }
                .toFloatArray()
            }.getOrNull()

            val tileMode = typedArray.getInteger(R.styleable.GradientView_tileMode, 0)
            // 1 maps to REPEAT, 2 to MIRROR and anything else to CLAMP.
            this.tileMode = when(tileMode) {
                1 -> Shader.TileMode.REPEAT
                2 -> Shader.TileMode.MIRROR
                else -> Shader.TileMode.CLAMP
            }
            typedArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.run {
            // Restoring to the saved count undoes any transforms or clips the drawer leaves
            // behind.
            val count = save()
            try {
                drawer(this, paint)
            } finally {
                restoreToCount(count)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val sdkVersion = Build.VERSION.SDK_INT
        super.onSizeChanged(w, h, oldw, oldh)
        // The radius is scaled by the smaller side, e.g. 0.5 on a 200x300 view gives 100 px.
        shader = if (gradientType == 1) {
            runCatching {
                // Empty colors, too few colors or mismatched positions throw here; the error is
                // logged and the shader becomes null.
                if (sdkVersion >= Build.VERSION_CODES.Q) RadialGradient(
                    startX * w,
                    startY * h,
                    radius * w.coerceAtMost(h),
                    colors,
                    positions,
                    tileMode
                )
                else RadialGradient(
                    startX * w,
                    startY * h,
                    radius * w.coerceAtMost(h),
                    colors,
                    positions,
                    tileMode
                )
            }.onFailure {
                LogUtils.eTag("GradientView", it.stackTraceToString())
            }.getOrNull()
        } else {
            runCatching {
                if (sdkVersion >= Build.VERSION_CODES.Q) LinearGradient(
                    startX * w,
                    startY * h,
                    endX * w,
                    endY * h,
                    colors,
                    positions,
                    tileMode
                )
                else LinearGradient(
                    startX * w,
                    startY * h,
                    endX * w,
                    endY * h,
                    colors,
                    positions,
                    tileMode
                )
            }.onFailure {
                LogUtils.eTag("GradientView", it.stackTraceToString())
            }.getOrNull()
        }
        // On failure the paint keeps whatever shader it had before.
        shader?.let { paint.shader = it }
    }
}
