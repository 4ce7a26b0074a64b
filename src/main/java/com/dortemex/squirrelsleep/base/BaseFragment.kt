package com.dortemex.squirrelsleep.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import java.lang.reflect.ParameterizedType

/**
 * 基于 ViewBinding 的基类 Fragment，统一处理：
 * 1) 利用反射自动注入 ViewBinding；
 * 2) 点击空白处隐藏软键盘；
 * 3) 视图销毁后清理缓存与绑定引用。
 *
 * 约定：
 * - 子类必须通过泛型参数提供对应的 ViewBinding 类型，且该 ViewBinding 类需包含静态 inflate 方法：
 *   inflate(LayoutInflater, ViewGroup?, Boolean)。
 * - 若绑定失败或类型不匹配，将回退到调用父类 createView 并返回父类渲染的视图。
 *
 * @param VB ViewBinding 的具体类型
 */
abstract class BaseFragment<VB : ViewBinding> : com.dortemex.squirrelsleep.core.base.BaseFragment() {
    private var _binding: VB? = null
    val viewCache = mutableMapOf<Int, View>()

    /**
     * 通过反射实例化并返回 ViewBinding 对应的根视图。
     *
     * 反射方法：
     * - 通过泛型解析到 VB 的 Class，然后调用其静态方法 `inflate(LayoutInflater, ViewGroup?, Boolean = false)`。
     * - 返回的 `binding.root` 作为 Fragment 的根视图。
     *
     * 生命周期监听：
     * - 注册 `LifecycleEventObserver`，在 `ON_DESTROY` 事件时将 `_binding` 置为 null。
     *
     * 交互处理：
     * - 给根视图设置点击监听，点击时尝试隐藏软键盘（包裹在 `runCatching` 中，异常静默处理）。
     *
     * 失败回退：
     * - 当反射或类型不匹配导致绑定失败时，调用父类 `createView` 返回父类渲染的视图。
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootResult = runCatching {
            val type = javaClass.genericSuperclass
            if (type is ParameterizedType) {
                // Only the first type argument of the direct superclass is read, so a subclass
                // that does not itself name VB there gets no binding and ends up on the fallback
                // view.
                val clazz = type.actualTypeArguments[0] as Class<VB>
                val inflateMethod = clazz.getMethod(
                    "inflate",
                    LayoutInflater::class.java,
                    ViewGroup::class.java,
                    Boolean::class.javaPrimitiveType
                )
                // attachToRoot is false, so the root comes back unattached and the framework adds
                // it to the container.
                @Suppress("UNCHECKED_CAST")
                _binding = inflateMethod.invoke(null, layoutInflater, container, false) as VB
            }
            // This stays null when the superclass is not parameterized, which counts as success
            // but still leads to the fallback.
            _binding?.root
        }
        // Any non-throwing path registers the observer, even when the root is null.
        if (rootResult.isSuccess) {
            val root = rootResult.getOrNull()
            viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        LogUtils.vTag("BaseFragment", "onDestroy binding be null")
                        // This fires with the view's destruction, so the binding is only valid
                        // while the view exists.
                        _binding = null
                    }
                }
            })
            // 点击根视图时隐藏软键盘
            root?.setOnClickListener { hideKeyboardOnClick(this, root) }
        }
        // 回退路径：父类渲染
        return rootResult.getOrNull() ?: super.createView(inflater, container, savedInstanceState)
    }

    /**
     * 子类可访问的绑定实例。
     * 注意：仅在 `ON_DESTROY` 之前有效。
     */
    protected open val binding: VB?
        get() = _binding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * 保持与父类兼容的布局方法签名，但由于使用 ViewBinding，不返回布局 ID。
     */
    override fun getLayoutId(): Int {
        // Binding 替代，不直接返回布局ID
        return -1
    }

    override fun onDestroyView() {
        super.onDestroyView()
        //界面销毁的时候清除缓存
        clearViewCache()
    }

    /**
     * 清空视图缓存，避免销毁后持有过期的 View 引用。
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 通过 id 查找视图，并做简单缓存：
     * 1) 优先从缓存取；
     * 2) 缓存缺失时尝试从 `getView()` 中查找并写入缓存。
     */
    fun findCachedView(id: Int): View? {
        // Misses are not cached, so a missing id is searched again on every call, and without a
        // view the result is null.
        return viewCache[id] ?: view?.let {
            val result = it.findViewById<View>(id)
            if (result != null) {
                viewCache[id] = result
            }
            result
        }
    }

    companion object {
        // 隐藏软键盘，异常忽略
        private fun hideKeyboardOnClick(fragment: BaseFragment<*>, root: View) {
            runCatching { KeyboardUtils.hideSoftInput(root) }
        }
    }
}
