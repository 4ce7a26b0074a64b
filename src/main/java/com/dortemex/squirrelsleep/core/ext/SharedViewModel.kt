/*
 * Injects ViewModels into fields annotated with VMScope, keeping one VMStore per scope name in a
 * process-wide map so that every owner naming the same scope receives the same instance. For each
 * such field it fetches or creates the store, calls bindHost with the owner, then asks a
 * ViewModelProvider over that store for the field's declared type. Because scanning uses
 * declaredFields, only fields of the concrete class are injected, not those of its superclasses.
 */
package com.dortemex.squirrelsleep.core.ext

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal val viewModelStores = HashMap<String, VMStore>()

/**
 * 注入
 * @receiver LifecycleOwner
 */
fun LifecycleOwner.injectViewModels(){
    //注入
    this::class.java.declaredFields.forEach { field->
        //1.获取Annotation
        field.getAnnotation(VMScope::class.java)?.also {annotation->
            //找VMStore，找到了就从map中拿到这个VMStore,否则new一个
            val scopeName = annotation.scopeName
            val viewModelStore = if (viewModelStores.keys.contains(scopeName)) {
                viewModelStores[scopeName]
            } else {
                VMStore().also {
                    viewModelStores[scopeName] = it
                }
            }
            //绑定宿主
            viewModelStore!!.bindHost(this@injectViewModels)
            //2.获取ViewModel类
            val viewModelClazz = field.type as Class<ViewModel>
            //3.根据clazz获取ViewModel实现类
            val factory = when (this@injectViewModels) {
                is ComponentActivity -> {
                    (this@injectViewModels as ComponentActivity).defaultViewModelProviderFactory
                }
                is Fragment -> {
                    (this@injectViewModels as Fragment).requireActivity().defaultViewModelProviderFactory
                }
                else -> {
                    // Owners that are neither activities nor fragments get a plain
                    // NewInstanceFactory, which needs a public no-argument ViewModel constructor;
                    // fragments use their activity's default factory.
                    ViewModelProvider.NewInstanceFactory()
                }
            }
            val viewModel = ViewModelProvider(viewModelStore!!, factory).get(viewModelClazz)
            //将viewModel和变量field绑定
            field.set(this, viewModel)
        }
    }
}
