/*
 * Renders one daily-report card with a tab per recording group, where each tab lists the sleep
 * audio clips still present on disk, with unplayed-count badges, play, collect, share and delete
 * actions, and a mask over the first tab for users without VIP. onBind rebuilds the tabs and
 * installs a fresh SleepAudioAdapter, then selects a tab and calls updateRV. updateRV filters that
 * tab's clips, trims them to five unless expanded, maps them to SleepAudioItem rows, and reapplies
 * the remembered play state and mask. Callers push state in through updateCollections,
 * setPlayState, updatePlayProgress, resetExpandState and Bundle payloads. The shared
 * tmpPlayedAudio string drives both the badges and each row's new flag.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.ext.TimeUtils
import com.dortemex.squirrelsleep.core.ext.getLayoutInflater
import com.dortemex.squirrelsleep.core.ext.getStringRes
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.ItemSleepSoundRecordBinding
import com.dortemex.squirrelsleep.home.databinding.ItemTabSleepSoundBinding
import com.dortemex.squirrelsleep.home.model.CollectionAddOrUpdateRequest
import com.dortemex.squirrelsleep.home.model.tmpPlayedAudio
import com.google.android.material.tabs.TabLayout
import com.sz.sleep.api.entity.SleepAudio
import java.io.File

/**
 * tabTexts and soundDatas are read in parallel by index: tab i shows soundDatas[i], so soundDatas
 * needs at least as many entries as tabTexts. A null entry shows the empty view. onDeleteFileClick
 * also receives a callback to run once the deletion is done, which rebuilds the tab's list.
 */
class SleepSoundRecordItem(val tabTexts:List<String>,
                           /**
                            * 声音列表
                            */
                           val soundDatas: List<MutableList<SleepAudio?>?>,
                           val onDeleteFileClick: (SleepAudio, () -> Unit) -> Unit,
                           val onSharedSleepSound: (String) -> Unit,
                           val onPlayAudio: (String, Boolean) -> Unit,
                           val onCollectClick: (SleepAudio, Boolean) -> Unit, // 收藏点击回调
) : DailyReportBaseItem("睡眠中呼吸暂停音频记录") {
    companion object {
        /**
         * getItemType returns this value for the card.
         */
        const val VIEW_TYPE: Int = 7
        val layoutId: Int = R.layout.item_sleep_sound_record
    }

    /**
     * Set by resetExpandState so that the next onBind selects the first tab instead of restoring
     * the last one; onBind clears it again.
     */
    private var resetPending = false
    /**
     * Kept so that every updateRV, which hands the adapter new rows, can re-apply the play
     * indicator through updateAdapterPlayState.
     */
    private var playingFile: String? = null
    private var playing: Boolean = false
    /**
     * A missing key means collapsed. Entries are only ever set to true, by the expand button, and
     * resetExpandState clears them all.
     */
    private val expandStates = mutableMapOf<Int, Boolean>() // tab index -> expanded

    /**
     * Replaces the collected set and redraws the selected tab so the collected flags are
     * recomputed. If the card is not bound, holder!! or the null tab throws, and the error is only
     * logged.
     */
    fun updateCollections(list: List<CollectionAddOrUpdateRequest>){
        collectionRequests.clear()
        collectionRequests.addAll(list)
        try {
            val binding = ItemSleepSoundRecordBinding.bind(holder!!.itemView)
            val tabLayout = binding.tabLayout
            val curTab = tabLayout.getTabAt(tabLayout.selectedTabPosition)!!
            updateRV(curTab)
        }catch (e:Throwable){
            LogUtils.e(e.stackTraceToString())
        }
    }
    /**
     * A row counts as collected when some request's collectionId equals the clip's timeMillis.
     */
    private val collectionRequests = mutableListOf<CollectionAddOrUpdateRequest>() // 收藏请求列表，初始为空集合

    private fun initTablayoutAndRecyclerView(binding: ItemSleepSoundRecordBinding) {
        // onBind runs this on every bind, so old listeners are removed first; otherwise each
        // selection would call updateRV once per past bind.
        binding.tabLayout.clearOnTabSelectedListeners()
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) return
                // Adding the first tab below selects it and fires this listener. The adapter check
                // skips that call on the first bind, when no SleepAudioAdapter is installed yet.
                if ((binding.rv.adapter as? SleepAudioAdapter) != null) {
                    updateRV(tab)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // Tabs are rebuilt from tabTexts on each bind, so the existing ones are dropped to avoid
        // duplicates. This also loses the selection, which is why onBind reads it beforehand.
        binding.tabLayout.removeAllTabs()
        tabTexts.forEachIndexed { index, list ->
            binding.tabLayout.addTab(binding.tabLayout.newTab().apply {
                // Throws if getLayoutInflater returns null for this context.
                val tabBinding = ItemTabSleepSoundBinding.inflate(getLayoutInflater(binding.root.context)!!, binding.tabLayout, false)
                tabBinding.tvSleepSound.text = list
                setCustomView(tabBinding.root)

                // Both the tab view and its custom view refuse long clicks.
                view.isLongClickable = false
                customView?.isLongClickable = false
                // 添加未播放音频数量提示
                soundDatas[index]?.let { sounds ->
                    if (sounds.isNotEmpty()) {
                        // Count valid audio that has not been played yet: file exists and is non-empty, duration > 0
                        val unplayedAudio = sounds.filter { sound ->
                            sound != null &&
                            sound.audioPath != null &&
                            File(sound.audioPath).exists() &&
                            !tmpPlayedAudio.contains(sound.audioPath) &&
                            File(sound.audioPath).length() > 0 &&
                            sound.timeLength > 0
                        }
                        // Example: three clips, where one is already played and one has a
                        // zero-byte file, give a count of 1, so the badge shows "1".
                        val unplayedCount = unplayedAudio.size
                        customView?.findViewById<TextView>(R.id.tv_badge)?.let { tvCount ->
                            if (unplayedCount > 0) {
                                tvCount.visibility = android.view.View.VISIBLE
                                tvCount.text = unplayedCount.toString()
                            } else {
                                tvCount.visibility = android.view.View.GONE
                            }
                        }
                    } else {
                        customView?.findViewById<TextView>(R.id.tv_badge)?.let { tvCount ->
                            tvCount.visibility = android.view.View.GONE
                        }
                    }
                }

                // View.tooltipText only exists from API 26, so it is cleared only on those
                // versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    view.tooltipText = ""
                }
            })
        }
    }

    /**
     * Rebuilds the rows, expand arrow, empty view, play state and mask for one tab. It ends with
     * holder!!, so it throws when the card is unbound.
     */
    fun updateRV(tab: TabLayout.Tab) {
        // 获取当前tab的音频列表并过滤有效音频
        var adapter = (holder?.getView<View>(R.id.rv) as? RecyclerView)?.adapter as? SleepAudioAdapter?
        if (soundDatas[tab.position] == null){
            // This branch only clears the rows; the list != null check below then skips the
            // rebuild.
            adapter?.setItems(emptyList())
            holder?.getView<View>(R.id.iv_rv_no_data)?.visibility = android.view.View.VISIBLE
            holder?.getView<View>(R.id.iv_point_down)?.visibility = android.view.View.GONE
        }

        val list: List<SleepAudio?>? = soundDatas[tab.position]
        if (list != null) {
            // 过滤条件：文件存在，长度大于0，且时长大于0
            val sounds: List<SleepAudio?> = list.filter { sound ->
                sound != null && sound.audioPath != null && File(sound.audioPath).exists() && File(sound.audioPath).length() > 0 && sound.timeLength > 0
            }

            // Example: 8 valid clips while collapsed show the arrow and the first 5 rows. After
            // expanding, all 8 rows show and the arrow is hidden.
            val isExpanded = expandStates[tab.position] ?: false
            // 判断是否显示展开按钮：列表大于5且未展开
            val showExpand = (sounds.size > 5 && !isExpanded)
            // 控制展开按钮的显示
            holder?.getView<View>(R.id.iv_point_down)?.visibility = if (showExpand) android.view.View.VISIBLE else android.view.View.GONE

            // 控制列表显示条数：展开时显示全部，未展开时显示前5条
            val displaySounds:List<SleepAudio?> = if (isExpanded || sounds.size <= 5) sounds else sounds.take(5)

            // 构建展示列表项
            val displayList: List<SleepAudioItem> = displaySounds.map { sleepAudio ->
                val startTime = TimeUtils.format((sleepAudio!!.timeMillis + 500) / 1000 * 1000, "HH:mm:ss")
                // The end is the rounded start plus the rounded length. For example, a start of
                // 12_346 s and a timeLength of 2_400 give (2_900)/1000 = 2 s, so the end is 12_348
                // s.
                val endTime = TimeUtils.format(((sleepAudio.timeMillis + 500) / 1000 + (sleepAudio.timeLength + 500) / 1000) * 1000, "HH:mm:ss")
                val isCollected = collectionRequests.any { it.collectionId == sleepAudio.timeMillis }
                SleepAudioItem(
                    startTime = startTime,
                    endTime = endTime,
                    duration = sleepAudio.timeLength,
                    filePath = sleepAudio.audioPath,
                    filePngPath = sleepAudio.wavePath,
                    isNewItem = !tmpPlayedAudio.contains(sleepAudio.audioPath),
                    isCollected = isCollected,
                    onPlayBtnClick = { filePath, isPlaying ->
                        if (!tmpPlayedAudio.contains(filePath)) {
                            // A path is appended only the first time it is played, so the badge is
                            // recounted only then.
                            tmpPlayedAudio = tmpPlayedAudio + "," + filePath
                            // The recount uses the tab's full soundDatas list, not just the five
                            // rows shown, so it matches the count made when the tab was built.
                            soundDatas[tab.position]?.let { sounds ->
                                if (sounds.isNotEmpty()) {
                                    // Count valid audio that has not been played yet: file exists and is non-empty, duration > 0
                                    val unplayedAudio = sounds.filter { sound ->
                                        sound != null &&
                                        sound.audioPath != null &&
                                        File(sound.audioPath).exists() &&
                                        !tmpPlayedAudio.contains(sound.audioPath) &&
                                        File(sound.audioPath).length() > 0 &&
                                        sound.timeLength > 0
                                    }
                                    val unplayedCount = unplayedAudio.size
                                    tab.customView?.findViewById<TextView>(R.id.tv_badge)?.let { tvCount ->
                                        if (unplayedCount > 0) {
                                            tvCount.visibility = android.view.View.VISIBLE
                                            tvCount.text = unplayedCount.toString()
                                        } else {
                                            tvCount.visibility = android.view.View.GONE
                                        }
                                    }
                                }
                            }
                        }
                        onPlayAudio.invoke(filePath, isPlaying)
                    },
                    onCollectionBtnClick = { isCollected ->
                        onCollectClick.invoke(sleepAudio, isCollected)
                    },
                    onShareBtnClick = { audioPath ->
                        onSharedSleepSound.invoke(audioPath)
                    },
                    onDeleteBtnClick = { audioPath ->
                        if (!tmpPlayedAudio.contains(audioPath)) {
                            // Deleting also marks the clip as played, so the badge drops at once,
                            // before the file is actually removed.
                            tmpPlayedAudio = tmpPlayedAudio + "," + audioPath
                            soundDatas[tab.position]?.let { sounds ->
                                if (sounds.isNotEmpty()) {
                                    // Count valid audio that has not been played yet: file exists and is non-empty, duration > 0
                                    val unplayedAudio = sounds.filter { sound ->
                                        sound != null &&
                                        sound.audioPath != null &&
                                        File(sound.audioPath).exists() &&
                                        !tmpPlayedAudio.contains(sound.audioPath) &&
                                        File(sound.audioPath).length() > 0 &&
                                        sound.timeLength > 0
                                    }
                                    val unplayedCount = unplayedAudio.size
                                    tab.customView?.findViewById<TextView>(R.id.tv_badge)?.let { tvCount ->
                                        if (unplayedCount > 0) {
                                            tvCount.visibility = android.view.View.VISIBLE
                                            tvCount.text = unplayedCount.toString()
                                        } else {
                                            tvCount.visibility = android.view.View.GONE
                                        }
                                    }
                                }
                            }
                        }
                        onDeleteFileClick.invoke(sleepAudio) { updateRV(tab) }
                    }
                )
            }

            // 设置展开按钮的点击事件
            if (sounds.size > 5) {
                // This handler is only attached when there are more than five clips. It expands
                // the tab for good, until resetExpandState is called.
                holder?.getView<View>(R.id.iv_point_down)?.setDelayClickListener {
                    expandStates[tab.position] = true
                    updateRV(tab)
                }
            }

            // 根据列表是否为空来控制空View的显示
            val isListEmpty = displayList.isEmpty()
            // Uses the displayed list, so a tab whose clips all fail the filter also shows the
            // empty view.
            holder?.getView<View>(R.id.iv_rv_no_data)?.visibility =
                if (isListEmpty) android.view.View.VISIBLE else android.view.View.GONE

            // 更新适配器数据
            adapter?.setItems(displayList)
        }

        // The rows were just replaced, so the stored play state is pushed again, even when the
        // tab's data was null.
        updateAdapterPlayState(playing, playingFile)
        // 更新遮罩
        val binding = ItemSleepSoundRecordBinding.bind(holder!!.itemView)
        // The mask applies only to the first tab; the other tabs stay open regardless of hasVip.
        binding.gMask.visibility =  if (!hasVip && binding.tabLayout.selectedTabPosition == 0) {
            android.view.View.VISIBLE
        } else {
            android.view.View.GONE
        }
        binding.tvMaskContent.text =  if (onceHadVip){
            getStringRes(R.string.sleep_sound_mask_content)
        }else{
            getStringRes(R.string.sleep_sound_mask_content)
        }
       // The click handler is attached again on every refresh, whether or not the mask is shown.
       binding.vMask.setDelayClickListener {
           onMaskClick()
       }
    }

    /**
     * Passes the path as a File, or null when nothing is playing.
     */
    private fun updateAdapterPlayState(isPlaying: Boolean, filePath: String?) {
        val rv = holder?.getView<View>(R.id.rv) as? RecyclerView
        val adapter = rv?.adapter as? SleepAudioAdapter
        adapter?.setPlayingFile(isPlaying, filePath?.let { java.io.File(it) })
    }

    /**
     * Each bind rebuilds the tabs and adapter from the constructor data, then restores the
     * selection and fills the rows.
     */
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        val binding = ItemSleepSoundRecordBinding.bind(itemView)
        // Read before initTablayoutAndRecyclerView, because rebuilding the tabs moves the
        // selection to tab 0.
        val lastTab = binding.tabLayout.selectedTabPosition
        initTablayoutAndRecyclerView(binding)
        binding.rv.layoutManager = LinearLayoutManager(binding.root.context, LinearLayoutManager.VERTICAL, false)
        // A new adapter starts empty; the updateRV call below fills it.
        binding.rv.adapter = SleepAudioAdapter()
        try {
            if (lastTab != -1 && !resetPending) {
                // Selecting the tab that is already selected triggers a reselect, which the
                // listener ignores, so updateRV is called explicitly here.
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(lastTab))
                binding.tabLayout.getTabAt(lastTab)?.let { updateRV(it) }
            } else {
                // 初始化或重置时始终选中第一个 tab
                binding.tabLayout.selectTab(binding.tabLayout.getTabAt(0))
                binding.tabLayout.getTabAt(0)?.let { updateRV(it) }
                resetPending = false
            }
        }catch (e:Throwable){}

    }

    /**
     * Only the first payload is read, and only while tab 0 is selected. On other tabs the Bundle
     * is dropped, and hasVip and onceHadVip keep their previous values.
     */
    override fun applyPayloads(payloads: List<Any?>){
        if ((holder?.getView<View>(R.id.tab_layout) as? TabLayout)?.selectedTabPosition == 0) {
            // 第一个tab才显示遮罩
            if (payloads.isNotEmpty()) {
                when (val payload = payloads.first()) {
                    is Bundle -> {
                        try {
                            val bundle = payload
                            val binding = ItemSleepSoundRecordBinding.bind(holder!!.itemView)
                            // A missing key reads as false, which shows the mask.
                            hasVip = bundle.getBoolean("HAS_VIP",false)
                            onceHadVip = bundle.getBoolean("ONCE_HAD_VIP",false)
                            binding.gMask.visibility =  if (!hasVip) {
                                android.view.View.VISIBLE
                            } else {
                                android.view.View.GONE
                            }
                            binding.tvMaskContent.text =  if (onceHadVip){
                                getStringRes(R.string.sleep_sound_mask_content)
                            }else{
                                getStringRes(R.string.sleep_sound_mask_content)
                            }
                            binding.vMask.setDelayClickListener {
                                onMaskClick()
                            }
                        }catch (e:Throwable){

                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the state for later rebuilds and updates the current adapter right away.
     */
    public fun setPlayState(path: String?, isPlaying: Boolean) {
        playingFile = path
        playing = isPlaying
        // 直接调用 adapter 的 setPlayingFile 更新播放状态
        updateAdapterPlayState(isPlaying, path)
    }

    /**
     * Progress is forwarded but not stored, so a rebuild does not restore it until the next call.
     */
    public fun updatePlayProgress(path: String?, progress: Long){
        val adapter = (holder?.getView<View>(R.id.rv) as? RecyclerView)?.adapter as? SleepAudioAdapter
        adapter?.updateProgress(path, progress);
    }

    /**
     * Takes effect on the next onBind, which collapses every tab and selects the first one.
     */
    fun resetExpandState() {
        resetPending = true
        expandStates.clear()
    }

    override fun getItemType(): Int = VIEW_TYPE
}
