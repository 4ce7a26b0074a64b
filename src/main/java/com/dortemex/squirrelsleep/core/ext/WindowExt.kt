/*
 * Makes a window draw behind its status bar, navigation bar and display cutout, then pads a chosen
 * view from the window insets so content stays clear of them. The three setup functions apply the
 * same window flags, transparent bar colors and short-edge cutout mode. They differ only in the
 * insets listener they install: all four sides, top only, or every side except the top. Each
 * listener recomputes the padding on every inset dispatch to the view, branching on API level, and
 * returns the insets unchanged. getStatusBarHeight reads the current top inset and falls back to
 * the platform dimension resource.
 */
package com.dortemex.squirrelsleep.core.ext

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.max

/**
 * Attaching to decorView puts the padding on the window's root, so every inset is handled in one
 * place and content views below need no listener of their own.
 */
fun Window.applyEdgeToEdge() {
    // 只给 decorView 设置 listener，让所有 insets 到它这里统一处理
    setupEdgeToEdge(decorView)
}

fun Window.setupEdgeToEdge(view: View) {
    // Lets the window draw the bar backgrounds itself, which is what makes the transparent bar
    // colors set below take effect.
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

    // 设置 insets listener
    val listener = androidx.core.view.OnApplyWindowInsetsListener { v, insets ->
        applyAllInsets(v, insets)
    }

    // Android 11+ 让内容延伸到系统区域
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // From API 30 the window stops fitting content inside the system bars. Below that, the
        // same layout is requested through the view's flags, where LAYOUT_STABLE keeps the
        // reported insets steady as the bars show or hide.
        setDecorFitsSystemWindows(false)
    } else {
        @Suppress("DEPRECATION")
        view.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    // 支持刘海 / 挖孔
    attributes = attributes?.apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Short-edge mode lets content extend into a cutout on the short edges. Assigning the
            // edited params back to attributes is what makes the window apply them.
            layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    // 透明系统栏
    navigationBarColor = Color.TRANSPARENT
    statusBarColor = Color.TRANSPARENT
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        navigationBarDividerColor = Color.TRANSPARENT
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Asks the system to keep a contrast scrim behind the navigation bar even though its color
        // is transparent.
        isNavigationBarContrastEnforced = true
    }

    // Replaces any listener already on this view, so if several setup functions run on the same
    // view, only the last one's padding rule holds.
    ViewCompat.setOnApplyWindowInsetsListener(view, listener)
}

/**
 * Pads each side with the largest of three values for that side: the framework system-bar inset,
 * the cutout safe inset and the compat system-bar inset.
 */
private fun applyAllInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    // 系统栏 insets
    val barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

    when {
        // Android 11+
        Build.VERSION.SDK_INT >= 30 -> {
            // 这里 toWindowInsets() 返回 WindowInsets?（框架）
            insets.toWindowInsets()?.let { windowInsets ->
                val displayCutout = windowInsets.displayCutout

                // -1 marks "no cutout" and always loses to the non-negative bar insets in max.
                // Example: a 63 px status bar with an 80 px cutout safe top gives top padding
                // max(max(63, 80), 63) = 80; with no cutout it gives 63.
                val safeLeft = displayCutout?.safeInsetLeft ?: -1
                val safeTop = displayCutout?.safeInsetTop ?: -1
                val safeBottom = displayCutout?.safeInsetBottom ?: -1
                val safeRight = displayCutout?.safeInsetRight ?: -1

                val systemInsets: android.graphics.Insets =
                    windowInsets.getInsets(android.view.WindowInsets.Type.systemBars())

                view.setPadding(
                    max(max(systemInsets.left, safeLeft), barInsets.left),
                    max(max(systemInsets.top, safeTop), barInsets.top),
                    max(max(systemInsets.right, safeRight), barInsets.right),
                    max(max(systemInsets.bottom, safeBottom), barInsets.bottom)
                )
            }
        }

        // Android 9~10
        Build.VERSION.SDK_INT >= 28 -> {
            // On API 28–29 the deprecated systemWindowInset values take the place of systemBars.
            // With no cutout, top and bottom fall back to the compat bar insets, while left and
            // right fall back to -1, so there the system-window inset alone decides.
            insets.toWindowInsets()?.let { windowInsets: WindowInsets ->
                val displayCutout = windowInsets.displayCutout

                // Android 9: systemWindowInsetXxx 是 @Deprecated，但可以用；这里加 @Suppress
                @Suppress("DEPRECATION")
                view.setPadding(
                    max(windowInsets.systemWindowInsetLeft, displayCutout?.safeInsetLeft ?: -1),
                    max(windowInsets.systemWindowInsetTop, displayCutout?.safeInsetTop ?: barInsets.top),
                    max(windowInsets.systemWindowInsetRight, displayCutout?.safeInsetRight ?: -1),
                    max(windowInsets.systemWindowInsetBottom, displayCutout?.safeInsetBottom ?: barInsets.bottom)
                )
            }
        }

        else -> {
            // Below API 28 there is no cutout API, so only the system-window insets and the compat
            // bar insets are compared.
            insets.toWindowInsets()?.let { windowInsets ->
                @Suppress("DEPRECATION")
                view.setPadding(
                    windowInsets.systemWindowInsetLeft,
                    max(windowInsets.systemWindowInsetTop, barInsets.top),
                    windowInsets.systemWindowInsetRight,
                    max(windowInsets.systemWindowInsetBottom, barInsets.bottom)
                )
            }
        }
    }

    // The insets are returned unconsumed, so they keep dispatching to the view's children.
    return insets
}

/**
 * 只处理顶部（状态栏）的 Edge-to-Edge，底部/左右不做 padding
 */
fun Window.setupEdgeToEdgeTop(view: View) {
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

    val listener = androidx.core.view.OnApplyWindowInsetsListener { v, insets ->
        applyTopInsets(v, insets)
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        setDecorFitsSystemWindows(false)
    } else {
        @Suppress("DEPRECATION")
        view.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    attributes = attributes?.apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    navigationBarColor = Color.TRANSPARENT
    statusBarColor = Color.TRANSPARENT
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        navigationBarDividerColor = Color.TRANSPARENT
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        isNavigationBarContrastEnforced = true
    }

    ViewCompat.setOnApplyWindowInsetsListener(view, listener)
}

/**
 * Uses the same per-version rules as applyAllInsets but pads only the top. Left, right and bottom
 * are set to 0, overwriting any padding the view already had on those sides.
 */
private fun applyTopInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    // 系统栏 insets，用作顶部 padding 的下限
    val barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

    when {
        Build.VERSION.SDK_INT >= 30 -> {
            insets.toWindowInsets()?.let { windowInsets ->
                val displayCutout = windowInsets.displayCutout
                // As in applyAllInsets, -1 means no cutout, so the bar insets alone decide the
                // top.
                val safeTop = displayCutout?.safeInsetTop ?: -1
                val systemInsets = windowInsets.getInsets(
                    android.view.WindowInsets.Type.systemBars()
                )

                view.setPadding(
                    0,                                  // left
                    max(max(systemInsets.top, safeTop), barInsets.top), // top
                    0,                                  // right
                    0                                   // bottom
                )
            }
        }

        Build.VERSION.SDK_INT >= 28 -> {
            // With no cutout, the compat bar top is used instead of -1. Example: a system-window
            // top of 72 px and no cutout gives max(72, 72) = 72.
            insets.toWindowInsets()?.let { windowInsets ->
                val safeInsets = windowInsets.displayCutout
                // Android 9: 这里用的是 systemWindowInset*，标记为 Deprecated 但仍然可用
                @Suppress("DEPRECATION")
                view.setPadding(
                    0,
                    max(windowInsets.systemWindowInsetTop, safeInsets?.safeInsetTop ?: barInsets.top),
                    0,
                    0
                )
            }
        }

        else -> {
            insets.toWindowInsets()?.let { windowInsets ->
                @Suppress("DEPRECATION")
                view.setPadding(
                    0,
                    max(windowInsets.systemWindowInsetTop, barInsets.top),
                    0,
                    0
                )
            }
        }
    }

    // 不消费 insets
    return insets
}

/**
 * 不处理 top，只处理左右和底部的 padding
 */
fun Window.setupEdgeToEdgeNoTop(view: View) {
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

    val listener = androidx.core.view.OnApplyWindowInsetsListener { v, insets ->
        applyNoTopInsets(v, insets)
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        setDecorFitsSystemWindows(false)
    } else {
        @Suppress("DEPRECATION")
        view.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    attributes = attributes?.apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    navigationBarColor = Color.TRANSPARENT
    statusBarColor = Color.TRANSPARENT
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        navigationBarDividerColor = Color.TRANSPARENT
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        isNavigationBarContrastEnforced = true
    }

    ViewCompat.setOnApplyWindowInsetsListener(view, listener)
}

/**
 * Mirrors applyTopInsets: the top padding is forced to 0, and left, right and bottom follow the
 * same per-version rules as applyAllInsets.
 */
private fun applyNoTopInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    val barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

    when {
        Build.VERSION.SDK_INT >= 30 -> {
            insets.toWindowInsets()?.let { windowInsets ->
                val displayCutout = windowInsets.displayCutout

                val safeLeft = displayCutout?.safeInsetLeft ?: -1
                val safeBottom = displayCutout?.safeInsetBottom ?: -1
                val safeRight = displayCutout?.safeInsetRight ?: -1

                val systemInsets: android.graphics.Insets =
                    windowInsets.getInsets(
                        android.view.WindowInsets.Type.systemBars()
                    )

                view.setPadding(
                    max(max(systemInsets.left, safeLeft), barInsets.left),
                    0, // top 给 0
                    max(max(systemInsets.right, safeRight), barInsets.right),
                    max(max(systemInsets.bottom, safeBottom), barInsets.bottom)
                )
            }
        }

        Build.VERSION.SDK_INT >= 28 -> {
            insets.toWindowInsets()?.let { windowInsets ->
                val displayCutout = windowInsets.displayCutout

                @Suppress("DEPRECATION")
                view.setPadding(
                    max(windowInsets.systemWindowInsetLeft, displayCutout?.safeInsetLeft ?: -1),
                    0,
                    max(windowInsets.systemWindowInsetRight, displayCutout?.safeInsetRight ?: -1),
                    max(windowInsets.systemWindowInsetBottom, displayCutout?.safeInsetBottom ?: barInsets.bottom)
                )
            }
        }

        else -> {
            insets.toWindowInsets()?.let { windowInsets ->
                @Suppress("DEPRECATION")
                view.setPadding(
                    windowInsets.systemWindowInsetLeft,
                    0,
                    windowInsets.systemWindowInsetRight,
                    max(windowInsets.systemWindowInsetBottom, barInsets.bottom)
                )
            }
        }
    }

    return insets
}

/**
 * Prefers the live root insets, which are non-null only while the decor view is attached. Before
 * attachment, or on API 28+ with no display cutout, the platform status_bar_height dimension is
 * used instead.
 */
fun Window.getStatusBarHeight(): Int {
    val context = this.context

    // Android 6.0+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val rootWindowInsets: WindowInsets? = decorView.rootWindowInsets
        if (rootWindowInsets != null) {
            val top =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // On API 28+ this is the cutout's safe top, not the status bar inset, so it is
                    // null on devices without a cutout.
                    rootWindowInsets.displayCutout?.safeInsetTop
                } else {
                    @Suppress("DEPRECATION")
                    rootWindowInsets.systemWindowInsetTop
                }

            if (top != null) return top
        }

        // WindowInsets 获取不到时，退回到资源值（兜底）
        val res = context.resources
        // Looks up the framework dimension by name at run time. The result is the configured bar
        // height, not a measured one.
        val rid = res.getIdentifier("status_bar_height", "dimen", "android")
        return res.getDimensionPixelSize(rid)
    }

    // Android 5.x 及以下：只能用资源值估算
    val res = context.resources
    val rid = res.getIdentifier("status_bar_height", "dimen", "android")
    return res.getDimensionPixelSize(rid)
}
