/*
 * Presents one night's sleep audio clips as a list item. The item has a chart over the sleep
 * window, a waveform with start and end times for the current clip, and play, rewind and forward
 * buttons. The clips are filtered and ordered once, when the item is built. onBind passes them to
 * the chart, selects the first clip and wires the buttons and the chart selection. All of these
 * controls share currentIndex, which points into validAudios, and each one reports the chosen
 * clip's file to audioPlayListener. playing and updateWaveProgress are not used inside the class;
 * they mirror playback on the play button and the waveform.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import android.widget.TextView
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.ItemSleepAllNightSoundBinding
import com.dortemex.squirrelsleep.home.ui.report.chart.SleepAllNightChartView
import com.dortemex.squirrelsleep.home.ui.view.AudioWaveTextureView
import com.sz.sleep.api.entity.SleepAudio
import java.io.File

/**
 * validAudios keeps only clips whose audio file exists, is non-empty and has a positive
 * timeLength, sorted by timeMillis so that indexes follow the order of the night. It is computed
 * once from audioListShow at construction, so assigning audioListShow later does not change it.
 */
class SleepAllNightSoundItem(
    val sleepStartTime: Long,
    val sleepEndTime: Long,
    var audioListShow: List<SleepAudio>,
    val audioPlayListener: (File, Boolean?) -> Unit
) :
    DailyReportBaseItem("整晚睡眠音频记录") {

    //剔除掉异常的音频片段
    private val validAudios = audioListShow.filter { audio ->
        audio.audioPath.isNotEmpty()
                && File(audio.audioPath).exists()
                && File(audio.audioPath).length() > 0
                && audio.timeLength > 0
    }.sortedBy { it.timeMillis }

    // Also reflects the state on the play button
    var playing = false
        set(value) {
            field = value
            // The button state changes only through holder, so with no holder only the field
            // changes.
            holder?.getView<View>(R.id.v_play_start)?.isSelected = value
        }

    /**
     * -1 means no clip is chosen; any other value is an index into validAudios.
     */
    private var currentIndex = -1

    fun showFirstAudio() {
        // playing is reset first, so the button shows not-playing even when there are no clips.
        playing = false
        if (validAudios.isNotEmpty()) {
            // With no valid clips, the index and all views are left as they were.
            currentIndex = 0
            val audio = validAudios.first()
            // A clip without a wave file still becomes current. The else branch hides the wave
            // view with GONE, and nothing in this class makes it visible again, so
            // updateWaveProgress then ignores progress.
            if (audio.wavePath != null && File(audio.wavePath!!).exists()) {
                (holder?.getView<View>(R.id.awtv) as? AudioWaveTextureView)?.loadBitmap(
                    File(audio.wavePath!!),
                    audio.timeLength
                )
                (holder?.getView<View>(R.id.awtv) as? AudioWaveTextureView)?.loadBitmap(
                    File(audio.wavePath!!),
                    audio.timeLength
                )
                (holder?.getView<View>(R.id.tv_start_time) as? TextView)?.text =
                    TimeUtils.format(audio.timeMillis, "HH:mm:ss")
                (holder?.getView<View>(R.id.tv_end_time) as? TextView)?.text = TimeUtils.format(
                    audio.timeMillis + audio.timeLength,
                    "HH:mm:ss"
                )
                (holder?.getView<View>(R.id.all_night_chart) as? SleepAllNightChartView)?.selectedAudio = audio
            } else {
                (holder?.getView<View>(R.id.awtv) as? AudioWaveTextureView)?.visibility = View.GONE
                (holder?.getView<View>(R.id.all_night_chart) as? SleepAllNightChartView)?.selectedAudio = null
                (holder?.getView<View>(R.id.awtv) as? AudioWaveTextureView)?.reset()
                (holder?.getView<View>(R.id.tv_start_time) as? TextView)?.text = ""
                (holder?.getView<View>(R.id.tv_end_time) as? TextView)?.text = ""
            }
        }
    }

    fun updateWaveProgress(progress: Long) {
        // Progress is dropped until some control has chosen a clip.
        if (currentIndex <= -1) {
            return
        }
        (holder?.getView<View>(R.id.awtv) as? AudioWaveTextureView)?.apply {
            // A hidden wave view keeps its previous progress.
            if (visibility == View.VISIBLE) {
                this.progress = progress
            }
        }
    }

    /**
     * Each bind reloads the chart, reselects the first clip and replaces every listener, so a
     * rebind moves the selection back to index 0 whenever there are clips.
     */
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        val binding = ItemSleepAllNightSoundBinding.bind(itemView)

        binding.allNightChart.setData(
            validAudios,
            sleepStartTime,
            sleepEndTime,
        )

        // showFirstAudio reads views through holder, not binding, so its effect depends on holder
        // pointing at this itemView.
        showFirstAudio()

        // Chart taps pass null as the Boolean, while the play button passes true or false.
        binding.allNightChart.audioSelectedListener = audioSelectedListener@{
            if (it == null) {
                return@audioSelectedListener
            }
            // currentIndex changes to the selected clip whether or not its wave file exists; if the
            // clip is not in the list, the clip at the previous index is passed to audioPlayListener below.
            if (it.wavePath != null && File(it.wavePath!!).exists()) {
                binding.awtv.loadBitmap(File(it.wavePath!!), it.timeLength)
                try {
                    // Clips are matched by audioPath, so with duplicate paths the first match
                    // wins. An unknown path throws, and the empty catch keeps the previous index.
                    val index = validAudios.indexOfFirst { audio ->
                        audio.audioPath == it.audioPath
                    }
                    if (index < 0 || index > validAudios.size) {
                        throw RuntimeException()
                    }
                    currentIndex = index
                } catch (e: Throwable) {
                }
                binding.tvStartTime.text =
                    TimeUtils.format(it.timeMillis, "HH:mm:ss")
                binding.tvEndTime.text = TimeUtils.format(
                    it.timeMillis + it.timeLength,
                    "HH:mm:ss"
                )
            } else {
                val index = validAudios.indexOfFirst { audio -> audio.audioPath == it.audioPath }
                if (index >= 0) {
                    currentIndex = index
                }
                binding.awtv.reset()
                binding.tvStartTime.text = ""
                binding.tvEndTime.text = ""
            }
            audioPlayListener(File(validAudios[currentIndex].audioPath), null)
        }

        // With no clips, the placeholder image and text show and the play controls group is
        // hidden. Every button handler below also returns early in that case.
        holder?.getView<View>(R.id.iv_rv_no_data)?.visibility =
            if (validAudios.isEmpty()) View.VISIBLE else View.GONE
        holder?.getView<View>(R.id.g_play_config)?.visibility =
            if (validAudios.isEmpty()) View.GONE else View.VISIBLE
        holder?.getView<View>(R.id.tv_no_audio)?.visibility =
            if (validAudios.isEmpty()) View.VISIBLE else View.GONE

        // When no clip is chosen, the play button starts from the first one. It refreshes the wave
        // and times but leaves the chart selection as it is.
        binding.vPlayStart.setDelayClickListener {
            if (validAudios.isEmpty()) {
                return@setDelayClickListener
            }
            try {
                if (currentIndex == -1) {
                    currentIndex = 0
                }
                // The file is checked again at click time; if it is gone, nothing is reported and
                // the index still moves to 0.
                if (File(validAudios[currentIndex].audioPath).exists()) {
                    if (validAudios[currentIndex].wavePath != null && File(
                            validAudios[currentIndex].wavePath!!
                        ).exists()
                    ) {
                        binding.awtv.loadBitmap(
                            File(validAudios[currentIndex].wavePath!!),
                            (validAudios[currentIndex].timeLength)
                        )
                        binding.tvStartTime.text = TimeUtils.format(
                            validAudios[currentIndex].timeMillis,
                            "HH:mm:ss"
                        )
                        binding.tvEndTime.text = TimeUtils.format(
                            validAudios[currentIndex].timeMillis + validAudios[currentIndex].timeLength,
                            "HH:mm:ss"
                        )
                    } else {
                        binding.tvStartTime.text = ""
                        binding.tvEndTime.text = ""
                        binding.awtv.reset()
                    }
                    // The Boolean is the inverse of the button's selected state. For example,
                    // while playing is true the button is selected and false is passed.
                    audioPlayListener(
                        File(validAudios[currentIndex].audioPath),
                        !binding.vPlayStart.isSelected
                    )
                }
            } catch (e: Throwable) {
            }
        }
        // Rewind moves to the previous clip, updates the wave, times and chart selection, and
        // reports the clip with null.
        binding.vRewind.setDelayClickListener {
            if (validAudios.isEmpty()) {
                return@setDelayClickListener
            }
            // The index changes before the wave loads, so an exception swallowed here leaves the
            // new index set without reporting that clip.
            try {
                if (currentIndex <= -1) {
                    // With no clip chosen and three clips, the index first becomes 2, and the step
                    // below then moves it to 1.
                    currentIndex = validAudios.size - 1
                }
                // At index 0 rewind does nothing. Because the index is above 0 here, the modulo
                // never wraps: with three clips, index 2 becomes (2 - 1 + 3) % 3 = 1.
                if (currentIndex > 0) {
                    currentIndex = (currentIndex - 1 + validAudios.size) % validAudios.size
                    if (validAudios[currentIndex].wavePath != null && File(
                            validAudios[currentIndex].wavePath!!
                        ).exists()
                    ) {
                        binding.awtv.loadBitmap(
                            File(validAudios[currentIndex].wavePath!!),
                            (validAudios[currentIndex].timeLength)
                        )
                        binding.allNightChart.selectedAudio = validAudios[currentIndex]
                        binding.tvStartTime.text = TimeUtils.format(
                            validAudios[currentIndex].timeMillis,
                            "HH:mm:ss"
                        )
                        binding.tvEndTime.text = TimeUtils.format(
                            validAudios[currentIndex].timeMillis + validAudios[currentIndex].timeLength,
                            "HH:mm:ss"
                        )
                    } else {
                        // Without a wave file, the chart selection is cleared instead of moved,
                        // but the clip is still reported below.
                        binding.allNightChart.selectedAudio = null
                        binding.tvStartTime.text = ""
                        binding.tvEndTime.text = ""
                        binding.awtv.reset()
                    }
                    audioPlayListener(
                        File(validAudios[currentIndex].audioPath),
                        null
                    )
                }
            } catch (e: Throwable) {
            }
        }
        // Forward mirrors rewind in the other direction and likewise passes null as the Boolean.
        binding.vForward.setDelayClickListener {
            if (validAudios.isEmpty()) {
                return@setDelayClickListener
            }
            try {
                // With no clip chosen, the index becomes 0 and then steps to 1 below, so the first
                // clip is passed over.
                if (currentIndex <= -1) {
                    currentIndex = 0
                }
                // At the last clip forward does nothing. With three clips, index 1 becomes (1 + 1)
                // % 3 = 2, and at index 2 the condition fails, so the modulo never wraps.
                if (currentIndex < validAudios.size - 1) {
                    currentIndex = (currentIndex + 1) % validAudios.size
                    if (validAudios[currentIndex].wavePath != null && File(
                            validAudios[currentIndex].wavePath!!
                        ).exists()
                    ) {
                        binding.awtv.loadBitmap(
                            File(validAudios[currentIndex].wavePath!!),
                            (validAudios[currentIndex].timeLength)
                        )
                        binding.allNightChart.selectedAudio = validAudios[currentIndex]
                        binding.tvStartTime.text = TimeUtils.format(
                            validAudios[currentIndex].timeMillis,
                            "HH:mm:ss"
                        )
                        binding.tvEndTime.text = TimeUtils.format(
                            validAudios[currentIndex].timeMillis + validAudios[currentIndex].timeLength,
                            "HH:mm:ss"
                        )
                    } else {
                        binding.awtv.reset()
                        binding.allNightChart.selectedAudio = null
                        binding.tvStartTime.text = ""
                        binding.tvEndTime.text = ""
                    }
                    audioPlayListener(
                        File(validAudios[currentIndex].audioPath), null
                    )
                }
            } catch (e: Throwable) {
            }
        }
    }


    /**
     * getItemType returns VIEW_TYPE, which sets this item apart from other MultiTypeItem kinds.
     */
    override fun getItemType(): Int {
        return VIEW_TYPE
    }

    companion object {
        const val VIEW_TYPE = 8

        /**
         * layoutId is the layout that ItemSleepAllNightSoundBinding binds and that the R.id
         * lookups through holder expect.
         */
        val layoutId = R.layout.item_sleep_all_night_sound
    }
}
