/*
 * A single shared callback that accepts a BaseDialogFragment and does nothing with it.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import com.dortemex.squirrelsleep.base.BaseDialogFragment

/*kotlin.jvm.functions.Function1<com.dortemex.squirrelsleep.base.BaseDialogFragment, kotlin.Unit>*/
internal object StartSleepCallback : (BaseDialogFragment) -> Unit {
    override fun invoke(it: BaseDialogFragment) {}
}
