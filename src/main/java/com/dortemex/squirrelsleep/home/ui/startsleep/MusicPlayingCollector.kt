/*
 * While the owner's lifecycle is at least minActiveState, this collects the music-playing flag and
 * derives an active state from it. The state is active only when music is playing and the music
 * view model has a current sound. The result is written into the shared isActive reference. The
 * start-sleep view model is then told to recheck, and -1 is passed whenever the state is inactive.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow

internal class MusicPlayingCollector(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<Boolean>,
    private val fragment: SleepMonitorFragment,
    private val isActive: Ref.BooleanRef
) {


        /**
         * 获取当前音乐播放，更新UI
         */
        suspend operator fun invoke() {
            // Collection is cancelled below minActiveState and restarted when the lifecycle
            // reaches that state again.
            owner.lifecycle.repeatOnLifecycle(minActiveState) {
                flow.collect {
                    if (it) {  //当前正在播放音乐
                        // Playing with no current sound is treated as inactive, just like not
                        // playing.
                        if (fragment.musicPlayViewModel
                                .currentSound.value != null
                        ) {
                            isActive.element = true
                            fragment.startSleepViewModel.reCheckActive()
                        } else {
                            isActive.element = false
                            fragment.startSleepViewModel.reCheckActive(-1)
                        }
                    } else {
                        isActive.element = false
                        fragment.startSleepViewModel.reCheckActive(-1)
                    }
                }
            }
        }

}
