/*
 * Base activity that builds its ViewBinding by reflection from the subclass's type argument, sets
 * it as the content view, locks portrait orientation and makes the status bar transparent. The
 * soft keyboard is hidden when the activity is destroyed.
 */
package com.dortemex.squirrelsleep.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import java.lang.reflect.ParameterizedType

/**
 * @ProjectName: 基础Binding类，其他Binding活动类需要继承
 * @Description: Activity基类：
 * 使用的View的方式是Binding
 **/
abstract class BaseActivity<VB : ViewBinding> : com.dortemex.squirrelsleep.core.base.BaseActivity() {

    protected lateinit var binding: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 通过泛型参数中 ViewBinding 类的 inflate 方法创建 binding
        val type = javaClass.genericSuperclass
        // This only holds when the runtime class directly extends BaseActivity<SomeBinding>;
        // otherwise binding stays unassigned and reading binding.root throws.
        if (type is ParameterizedType) {
            val clazz = type.actualTypeArguments[0] as Class<VB>
            // Calls the static inflate(LayoutInflater) of the binding class, hence the null
            // receiver.
            binding = clazz.getMethod("inflate", LayoutInflater::class.java)
                .invoke(null, layoutInflater) as VB
        }
        setContentView(binding.root)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        BarUtils.transparentStatusBar(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtils.hideSoftInput(this)
    }


}
