/*
 * Reflection helpers that inflate a ViewBinding of a reified type through its static
 * inflate(LayoutInflater). The lazy variant also sets the result as the activity's content view.
 */
package com.dortemex.squirrelsleep.base

import android.app.Activity
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding

/**
 * 延迟创建 ViewBinding，并在创建时设置为 Activity 的内容视图
 */
inline fun <reified VB : ViewBinding> Activity.viewBindingLazy(): Lazy<VB> = lazy {
    // The content view is set only when the lazy value is first read, so it must be read before
    // the views are needed.
    inflateBinding<VB>(layoutInflater).also {
        setContentView(it.root)
    }
}


/**
 * 通过反射调用 ViewBinding 类的 inflate 方法
 */
inline fun <reified VB : ViewBinding> inflateBinding(layoutInflater: LayoutInflater): VB {
    return VB::class.java.getMethod("inflate", LayoutInflater::class.java).invoke(null, layoutInflater) as VB
}
