/*
 * Fragment helpers: one shows a dialog fragment at any point of its manager's lifecycle, and one
 * shows a toast from a fragment only while the fragment still has a context.
 */
package com.dortemex.squirrelsleep.core.ext

import android.widget.Toast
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
        // isAdded stops a repeated call from adding the same dialog twice, and a destroyed manager
        // can no longer commit.
        if (fragment.isAdded || fragmentManager.isDestroyed) return
        if (fragmentManager.isStateSaved) {
            // Same effect as show(): the dialog fragment is added under tag with no container
            // view.
            fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss()
        } else {
            fragment.show(fragmentManager, tag)
        }
    }

    /**
     * A short toast with msg over fragment's host; nothing once the fragment has left it.
     */
    fun showToastMessage(fragment: Fragment, msg: String?) {
        val context = fragment.context ?: return
        if (msg.isNullOrEmpty()) return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
