package com.dortemex.squirrelsleep.core.ext

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentExt {
    /**
     * Shows fragment in fragmentManager under tag, unless it is already added or the manager is
     * destroyed. Once the manager has saved its state, show() would throw, so the dialog is then
     * added with commitAllowingStateLoss; it is lost if the host is later recreated.
     */
    fun showDialogFragment(fragment: DialogFragment, fragmentManager: FragmentManager, tag: String?) {
        if (fragment.isAdded || fragmentManager.isDestroyed) return
        if (fragmentManager.isStateSaved) {
            fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss()
        } else {
            fragment.show(fragmentManager, tag)
        }
    }
}
