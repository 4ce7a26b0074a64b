/*
 * Each read rebinds only when the fragment's view differs by identity from the last view bound, so
 * a recreated view gets a fresh binding. The binding class needs a static bind(View), as generated
 * view bindings have; without it, getMethod throws NoSuchMethodException.
 */
package com.dortemex.squirrelsleep.base

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.reflect.KProperty

/**
 * A fragment's view binding, bound through the binding class's static bind(View) to the
 * fragment's current view. Null while the fragment has no view.
 */
class FragmentViewBindingDelegate<VB : ViewBinding>(private val clazz: Class<VB>) {
    private var boundView: View? = null
    private var binding: VB? = null

    operator fun getValue(thisRef: Fragment, property: KProperty<*>): VB? {
        val view = thisRef.view ?: return null
        if (view !== boundView) {
            @Suppress("UNCHECKED_CAST")
            binding = clazz.getMethod("bind", View::class.java).invoke(null, view) as VB
            boundView = view
        }
        return binding
    }
}
