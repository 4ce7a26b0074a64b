/*
 * While the owner's lifecycle is at least minActiveState, this collects pairs of an active flag
 * and an audio config, and draws the sleep monitor screen through fragment extension functions on
 * the binding. The shared isActive reference holds the last flag seen. An unchanged flag is drawn
 * directly as an initial state, and a changed flag is animated as a transition.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dortemex.squirrelsleep.home.databinding.FragmentSleepMonitorBinding
import com.dortemex.squirrelsleep.home.model.AudioConfig
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow

internal class ActiveStateCollector(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    //使用星号代替类型参数
    private val flow: Flow<Pair<Boolean, *>>,
    private val isActive: Ref.BooleanRef,
    private val fragment: SleepMonitorFragment,
    private val binding: FragmentSleepMonitorBinding
) {

    //区分动画状态在start与到下个状态
    suspend operator fun invoke() {
        // Collection is cancelled when the lifecycle drops below minActiveState and starts again
        // when the lifecycle reaches it. isActive survives the restart, so the next emission is
        // compared with the flag from before.
        owner.lifecycle.repeatOnLifecycle(minActiveState) {
              flow.collect {
                  //上一个状态与最新的状态对比，是初始的状态还是动画到达的状态
                 if (isActive.element == it.first ) {
                      //初始状态
                     with(fragment) { binding.initState(it as Pair<Boolean, AudioConfig?>) }
                 } else
                     with(fragment) { binding.animationActive(it as Pair<Boolean, AudioConfig?>) }

                 // The stored flag is written only after drawing. For example, if false is stored
                 // and true arrives, the screen animates and true becomes the stored value.
                 isActive.element = it.first
              }
        }
    }
}
