/*
 * Turns a shared blur RenderEffect on or off for a list of views on Android 12 and above; on older
 * versions the views are left untouched.
 */
package com.dortemex.squirrelsleep.core.ext

import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi

/**
 * Built once on first use and shared by all views, with radius 15 on both axes and edge pixels
 * clamped; read it only behind an API 31 check.
 */
@get:RequiresApi(Build.VERSION_CODES.S)
val blurEffect: RenderEffect by lazy {
    RenderEffect.createBlurEffect(15f, 15f, Shader.TileMode.CLAMP)
}

/**
 * 模糊 maskChildren 中的视图。
 * 模糊效果仅在 Android 12 及以上启用
 *
 */
fun applyMaskBlur(parent: View, maskChildren: List<View>) {
    //Android 12 and above
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        maskChildren.forEach {
            it.setRenderEffect(blurEffect)
        }
    }
}

/**
 * 清除模糊效果
 */
fun clearMaskBlur(parent: View, maskChildren: List<View>) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        //Android 12 and above
        maskChildren.forEach { child ->
            child.setRenderEffect(null)
        }

    }
}
