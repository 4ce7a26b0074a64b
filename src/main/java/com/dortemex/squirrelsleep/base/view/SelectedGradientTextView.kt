/*
 * Draws its text in one plain color when unselected and, when selected, in another color painted
 * through a linear or radial gradient shader. Gradient settings come either from XML attributes
 * read in init or from the secondary constructor, with coordinates and radius stored as fractions
 * of the view's size. onSizeChanged turns those fractions into pixels and rebuilds the shader on
 * every size change. onDraw then picks color and shader from isSelected on each draw, so toggling
 * isSelected and invalidating switches the look; if shader creation failed, selected text shows
 * tcSelected without a gradient.
 */
package com.dortemex.squirrelsleep.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.RadialGradient
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.base.R
import kotlin.math.min

class SelectedGradientTextView(context: Context, attributeSet: AttributeSet?) :
    AppCompatTextView(context, attributeSet) {

    //起始 点 坐标
    var presentX0 = 0f;
    var presentY0 = 0f;

    //结束 点 坐标
    var presentX1 = 0f;
    var presentY1 = 0f;

    //半径
    var radius = 0f

    //颜色
    var colors = intArrayOf()
    /**
     * Gradient stops matching colors; null leaves the colors evenly spread.
     */
    var positions: FloatArray? = null
    var tile: Shader.TileMode = Shader.TileMode.CLAMP

    /**
     * Text color used when not selected; tcSelected is used when selected, together with the
     * shader.
     */
    var tcNormal = 0
    var tcSelected = 0

    /**
     * Built in onSizeChanged and applied to the paint only while the view is selected.
     */
    var shader: Shader? = null
    /**
     * 1 selects a radial gradient; any other value selects a linear one.
     */
    var gradientType = 0

    /**
     * Leaves gradientType and radius at 0, so views built this way always get a linear gradient.
     */
    constructor(
        context: Context,
        presentX0: Float,
        presentY0: Float,
        presentX1: Float,
        presentY1: Float,
        colors: IntArray,
        positions: FloatArray?,
        tile: Shader.TileMode,
        textColor: Int,
        textColorNoGradient: Int
    ) : this(context, null) {
        this.presentX0 = presentX0
        this.presentY0 = presentY0
        this.presentX1 = presentX1
        this.presentY1 = presentY1
        this.colors = colors
        this.positions = positions
        this.tile = tile
        this.tcNormal = textColor
        this.tcSelected = textColorNoGradient
    }

    init {
        if (attributeSet != null) {
            val arr =
                context.obtainStyledAttributes(attributeSet, R.styleable.GradientView, 0, 0)
            gradientType =
                arr.getInteger(R.styleable.GradientView_gradientType, 0)
            presentX0 = arr.getFloat(R.styleable.GradientView_startX, 0.0f)
            presentY0 =
                arr.getFloat(R.styleable.GradientView_startY, 0.0f)
            radius = arr.getFloat(R.styleable.GradientView_radius, 0f)
            presentX1 =
                arr.getFloat(R.styleable.GradientView_endX, 0.0f)
            presentY1 =
                arr.getFloat(R.styleable.GradientView_endY, 0.0f)
            // Parses a comma list such as "#FF0000,#0000FF" with Color.parseColor; a missing
            // attribute or any unparsable entry yields an empty array.
            colors =
                runCatching {
                    arr.getString(R.styleable.GradientView_colors)!!.split(",")
                        .map { c -> Color.parseColor(c) }.toIntArray()
                }.getOrDefault(
                    intArrayOf()
                )

            // Same comma format read as floats, such as "0,0.3,1"; a missing or malformed value
            // gives null.
            positions = runCatching {
                arr.getString(R.styleable.GradientView_positions)!!
                    .split(",").map { c ->
                        c.toFloat()
                    }.toFloatArray()
            }.getOrNull()



            tile = when (arr.getInteger(R.styleable.GradientView_tileMode, 0)) {
                1 -> Shader.TileMode.REPEAT
                2 -> Shader.TileMode.MIRROR
                else -> Shader.TileMode.CLAMP
            }
            // Recycled before the second attribute set is obtained.
            arr.recycle()

            val ta =
                context.obtainStyledAttributes(attributeSet, R.styleable.SelectedGradientTextView, 0, 0)
            tcNormal =
                ta.getColor(R.styleable.SelectedGradientTextView_textColorNormal, 0)
            tcSelected =
                ta.getColor(R.styleable.SelectedGradientTextView_textColorSelected, 0)

            ta.recycle()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // Chosen on every draw so that a change to isSelected shows on the next invalidate.
        setTextColor(if (isSelected) tcSelected else tcNormal)
        // Cleared when unselected because onSizeChanged may have left the shader on the paint.
        this.paint.shader = if (isSelected) this.shader else null
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val ver = Build.VERSION.SDK_INT
        super.onSizeChanged(w, h, oldw, oldh)

        // Example: w=200, h=100, presentX0=0.5, presentY0=0.5, radius=0.5 gives a circle centered
        // at (100, 50) with radius 50.
        this.shader = if (gradientType == 1) {
            runCatching {
                // Below Q only the first and last colors are used, so positions and middle colors
                // are ignored there.
                if(ver >= Build.VERSION_CODES.Q) {
                    RadialGradient(
                        w * presentX0, h *presentY0, min(w, h) * radius,
                        colors, positions, tile
                    )
                }else{
                    RadialGradient(
                        w * presentX0, h *presentY0, min(w, h) * radius,
                        colors.first(), colors.last(), tile
                    )
                }
            }.onFailure {
                    // For instance an empty colors array makes first() throw; the error is logged
                    // and the shader becomes null.
                    LogUtils.eTag("SelectedGradientTextView", it.stackTraceToString())
                }.getOrNull()
        } else {
            runCatching {
                if(ver >= Build.VERSION_CODES.Q) {
                    // End points scale the same way; (0,0) to (1,0) on a 200 px wide view runs
                    // from x=0 to x=200.
                    LinearGradient(
                        w * presentX0, h * presentY0, w * presentX1, h * presentY1,
                        colors, positions, tile)
                }else{
                    LinearGradient(
                        w * presentX0, h * presentY0, w * presentX1, h * presentY1,
                        colors.first(), colors.last(), tile)
                }
            }.onFailure {
                LogUtils.eTag("SelectedGradientTextView", it.stackTraceToString())
            }.getOrNull()
        }
        // Set regardless of selection; onDraw overrides it on each draw.
        if (this.shader != null) {
            this.paint.shader = this.shader
        }
    }
}
