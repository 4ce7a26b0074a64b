/*
 * Base DialogFragment that inflates a layout id, logs show and quit page events with the time the
 * view was alive, and shapes the dialog window from overridable properties. onViewCreated reads
 * gravity to pick the window size, position and animation, and reads the boolean properties to set
 * dim, touch, keep-screen-on and cancel behaviour. Subclasses change the look only by overriding
 * these open members. Clicks on the root view hide the soft keyboard.
 */
package com.dortemex.squirrelsleep.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.KeyboardUtils
import com.dortemex.squirrelsleep.core.ext.applyEdgeToEdgeNoTop
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import java.util.HashMap

/**
 * DialogFragment base，支持设置动画、gravity 等
 */
abstract class BaseDialogFragment : DialogFragment {
    /**
     * Set in onCreateView and read with quitTime in onDestroyView; elapsedRealtime is unaffected
     * by wall-clock changes.
     */
    private var showStartTime = 0L
    private var quitTime = 0L

    constructor(@LayoutRes layoutId: Int) : super(layoutId)

    override fun getTheme(): Int = R.style.BaseDialogTheme


    /**
     * Runs on each view creation, so a recreated view logs another show event and restarts the
     * timer.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        showStartTime = SystemClock.elapsedRealtime()
        val map = HashMap<String, Any>()
        map["page_name"] = javaClass.simpleName
        map["action"] = "show"
        VolcanoLoggerTracker.getInstance().trackEvent("page_event", map)
        // The base implementation inflates the layout id passed to the constructor.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        quitTime = SystemClock.elapsedRealtime()
        val map = HashMap<String, Any>()
        map["page_name"] = javaClass.simpleName
        map["action"] = "quit"
        // Milliseconds the view was alive, e.g. shown at 10000 and destroyed at 13500 gives 3500.
        map["time"] = quitTime - showStartTime
        VolcanoLoggerTracker.getInstance().trackEvent("page_event", map)
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideSoftInput(requireActivity())
    }

    /**
     * 根据 gravity 返回窗口动画样式，-1 表示不设置
     *
     * @see Gravity.TOP
     * @see Gravity.BOTTOM
     * @see Gravity.FILL
     * @see Gravity.CENTER
     */
    @StyleRes
    open fun getAnimationStyle() = when (gravity) {
        Gravity.FILL -> R.style.DialogFillAnimation
        Gravity.BOTTOM -> R.style.DialogBottomAnimation
        Gravity.TOP -> R.style.DialogTopAnimation
        Gravity.CENTER -> R.style.DialogCenterAnimation
        else -> -1
    }


    /**
     * Defaults to FILL, which gives a full-screen window with the fill animation.
     */
    open val gravity: Int
        get() = Gravity.FILL

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // dialog is null when the fragment is not shown as a dialog, and then only the click
        // listener below is set.
        dialog?.let { dialog ->
            this.dialog?.window?.applyEdgeToEdgeNoTop(view)

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Writing the modified params back through attributes is what applies them to the
            // window.
            dialog.window?.attributes = dialog.window?.attributes?.apply {
                // Example: BOTTOM gives a full-width window sized to its content, placed at the
                // bottom with the bottom animation.
                when (this@BaseDialogFragment.gravity) {
                    Gravity.TOP, Gravity.BOTTOM -> {
                        width = WindowManager.LayoutParams.MATCH_PARENT
                        height = WindowManager.LayoutParams.WRAP_CONTENT
                    }
                    Gravity.FILL -> {
                        width = WindowManager.LayoutParams.MATCH_PARENT
                        height = WindowManager.LayoutParams.MATCH_PARENT
                    }
                    Gravity.END, Gravity.START -> {
                        width = WindowManager.LayoutParams.WRAP_CONTENT
                        height = WindowManager.LayoutParams.MATCH_PARENT
                    }
                    else -> {
                        width = WindowManager.LayoutParams.WRAP_CONTENT
                        height = WindowManager.LayoutParams.WRAP_CONTENT
                    }
                }

                // The label is needed because a bare gravity here refers to the LayoutParams
                // field.
                this.gravity = this@BaseDialogFragment.gravity
                if (isDimBehind) {
                    flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                    // Dims what is behind the dialog to half.
                    dimAmount = 0.5f
                }
                if (isNotTouchModal) {
                    // Touches outside the dialog reach the windows behind it, and touches can be
                    // split across windows.
                    flags =
                        flags or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                }
                if (isKeepScreenOn) {
                    flags = flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                }
                if (getAnimationStyle() != -1) {
                    this.windowAnimations = getAnimationStyle()
                }
            }


            // Cancelability comes from isSoftInputAdjustEnabled, which defaults to true.
            isCancelable = isSoftInputAdjustEnabled

            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
        }
        // 组成布局的View 本身是可以接受输入的, 回车换行之类的, 所以这里捕捉一下外层的点击事件.
        view.setOnClickListener {
            // Any exception from hiding the keyboard is swallowed so a click never crashes the
            // dialog.
            runCatching {
                KeyboardUtils.hideSoftInput(view)
            }
        }
    }

    /**
     * Read only to set isCancelable in onViewCreated.
     */
    open val isSoftInputAdjustEnabled: Boolean
        get() = true

    /**
     * Passed to setCanceledOnTouchOutside; defaults to true.
     */
    open val isCanceledOnTouchOutside: Boolean
        get() = true

    open val isKeepScreenOn: Boolean
        get() = false

    /**
     * When true, adds the not-touch-modal and split-touch flags.
     */
    open val isNotTouchModal: Boolean
        get() = false

    /**
     * When true, adds FLAG_DIM_BEHIND with dimAmount 0.5.
     */
    open val isDimBehind: Boolean
        get() = true
}
