/*
 * Tracks and clears cached audio: one sleep-aid audio path and five categories of report audio
 * collected from the history sleep records. Two state flows hold the item lists, and
 * allCacheStateFlow combines them into one pair for the UI. getAllCache has to run first to fill
 * in real paths and sizes. Until then the items have no files, so clearAllCache deletes nothing.
 * Every clear path deletes files inside launch, re-reads their lengths, then replaces the affected
 * items on the Main dispatcher.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.ext.AudioCachePath
import com.dortemex.squirrelsleep.home.adapter.ClearCacheItem
import com.dortemex.squirrelsleep.home.repository.HomeSleepMonitorRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.withContext

/**
 * The placeholder titles match the ones buildSleepItem and buildReports produce, so the UI shows
 * all six rows with size 0 before loading finishes.
 */
@HiltViewModel
class ClearCacheViewModel @Inject constructor(
    private val sleepMonitorRepo: HomeSleepMonitorRepository
) : BaseViewModel() {

    // 入睡相关缓存文件路径
    private val sleepAudioPath: String by AudioCachePath

    // 报告相关缓存项
    private var reportItems = MutableStateFlow(
        listOf(
            ClearCacheItem(emptyList(), "鼾声音频", 0L),
            ClearCacheItem(emptyList(), "梦话音频", 0L),
            ClearCacheItem(emptyList(), "磨牙音频", 0L),
            ClearCacheItem(emptyList(), "咳嗽音频", 0L),
            ClearCacheItem(emptyList(), "呼吸暂停音频", 0L)
        )
    )

    // 入睡相关缓存项
    private var fallAsleepItems = MutableStateFlow(
        listOf(
            ClearCacheItem(emptyList(), "助眠音频", 0L)
        )
    )

    // 所有缓存数据流：包含报告和入睡两类数据
    val allCacheStateFlow: Flow<Pair<List<ClearCacheItem>, List<ClearCacheItem>>> = reportItems
        .combine(fallAsleepItems) { report, fallAsleep ->
            Pair(report, fallAsleep)
        }

    /**
     * 清除所有缓存
     */
    fun clearAllCache() {
        ToastUtils.showShort("清理中,请稍等")
        launch {
            // clearItem keeps each item's paths, title and click callback, so later per-item
            // clears still work after a clear-all.
            val newFallAsleepList = fallAsleepItems.value.map { clearItem(it) }
            val newReportList = reportItems.value.map { clearItem(it) }

            // Both flows are set in a row, so a collector of allCacheStateFlow may briefly see the
            // new sleep list paired with the old report list.
            withContext(Dispatchers.Main) {
                ToastUtils.showShort("清理完成")
                fallAsleepItems.value = newFallAsleepList
                reportItems.value = newReportList
            }
        }
    }

    /**
     * 加载所有缓存数据
     */
    fun getAllCache(): Job = launch {
        // 加载入睡缓存信息
        val sleepFlow = flow { emit(listOf(buildSleepItem())) }.flowOn(Dispatchers.IO)

        // 加载校报告缓存信息
        val reportFlow = flow { emit(buildReports()) }.flowOn(Dispatchers.IO)

        // 合并两个流
        sleepFlow
            .zip(reportFlow) { sleep, report -> sleep to report }
            .collect {
                // 在主线程更新对应的状态流
                withContext(Dispatchers.Main) {
                    // Each flow emits exactly once, so zip yields a single pair and this update
                    // runs once per getAllCache call.
                    fallAsleepItems.value = it.first
                    reportItems.value = it.second
                }
            }
    }


    /**
     * 内部清理单个缓存项并返回新的 ClearCacheItem
     *
     * @param item 原始缓存项
     * @return 更新后的缓存项
     */
    private fun clearItem(item: ClearCacheItem): ClearCacheItem {
        // runCatching swallows any deletion failure; an exception stops deletion of the item's
        // remaining files.
        runCatching {
            item.listFiles.forEach { FileUtils.delete(it) }
        }
        // Sizes are re-read after deletion, so surviving files still count. For example, 1200 and
        // 800 bytes left on disk give 2000.
        val size = item.listFiles.sumOf { FileUtils.getLength(it) }
        return ClearCacheItem(item.listFiles, item.title, size, item.onClearClick)
    }

    /**
     * 构建入睡缓存项
     *
     * @return ClearCacheItem 包含入睡助眠音频缓存路径和清理逻辑
     */
    private fun buildSleepItem(): ClearCacheItem {
        // The callback's runCatching only guards the launch call itself. The size re-read after
        // deletion is copied into every fallAsleepItems entry.
        return ClearCacheItem(
            listOf(sleepAudioPath), "助眠音频", FileUtils.getLength(sleepAudioPath)
        ) {
            runCatching {
                launch {
                    withContext(Dispatchers.Main) { ToastUtils.showShort("清理中,请稍等") }
                    FileUtils.delete(sleepAudioPath)
                    val length = FileUtils.getLength(sleepAudioPath)
                    withContext(Dispatchers.Main) {
                        ToastUtils.showShort("清理完成")
                        fallAsleepItems.value = fallAsleepItems.value.map {
                            ClearCacheItem(it.listFiles, it.title, length, it.onClearClick)
                        }
                    }
                }
            }
        }
    }

    /**
     * 构建报告缓存项
     * 1. 遍历历史睡眠记录，收集各类音频路径并分类；
     * 2. 基于去重后的分类结果调用 [buildReportItem] 生成 ClearCacheItem；
     * 3. 返回包含鼾声、梦话等类别的 List<ClearCacheItem>
     *
     * @return List<ClearCacheItem> 报告相关缓存项列表
     */
    private suspend fun buildReports(): List<ClearCacheItem> {
        val result = sleepMonitorRepo.getAllHistorySleepRecords()
        // The buckets are indexed in the same order as the audio lists below and the titles list
        // further down.
        val grouped = List(5) { mutableListOf<String>() }

        // Both audioPath and wavePath of every entry are collected, and a null category list is
        // skipped.
        result.records.forEach { record ->
            record.sleepAllInfo.apply {
                val lists = listOf(
                    snoreAudioList, dreamAudioList, grindTeethAudioList, coughAudioList, apneaAudioList
                )
                lists.forEachIndexed { index, list ->
                    list?.forEach {
                        grouped[index].add(it.audioPath)
                        grouped[index].add(it.wavePath)
                    }
                }
            }
        }

        val titles = listOf("鼾声音频", "梦话音频", "磨牙音频", "咳嗽音频", "呼吸暂停音频")
        // toSet drops paths repeated across records, so a shared file is measured once. zip pairs
        // titles and buckets by position.
        return titles.zip(grouped) { title, list ->
            buildReportItem(list.toSet().toList(), title)
        }
    }

    /**
     * 构建单个报告缓存项
     *
     * @param files 去重后的文件路径列表
     * @param title 缓存项标题
     * @return ClearCacheItem 包含总大小和清理回调
     */
    private fun buildReportItem(files: List<String>, title: String): ClearCacheItem {
        // The size is measured once when the item is built. The callback captures this same files
        // list for clearReport.
        val size = files.sumOf { FileUtils.getLength(it) }
        return ClearCacheItem(files, title, size) {
            clearReport(files)
        }
    }

    /**
     * 清理指定报告缓存项的所有文件，并更新 UI 状态流
     *
     * 只清理文件，并为路径列表相同的缓存项重新构造一个带新大小的 ClearCacheItem。
     *
     * @param files 待清理的文件路径列表
     */
    private fun clearReport(files: List<String>) {
        // The toast, deletion and size recount all run inside this launched coroutine, and only
        // the UI steps switch to Main.
        launch {
            withContext(Dispatchers.Main) {
                ToastUtils.showShort("清理中,请稍等")
            }

            // 仅物理删除文件，不修改模型对象
            runCatching {
                // A failed delete aborts the rest of the list silently, and the recount below then
                // reports what remains.
                files.forEach { FileUtils.delete(it) }
            }

            // 重新计算清理后的总大小
            val newSize = files.sumOf { FileUtils.getLength(it) }

            // 保持原路径列表，用新的 size 构造新的 ClearCacheItem
            val newList = reportItems.value.map { item ->
                if (item.listFiles == files) {
                    // The list comparison is element-wise. It matches the item built from this
                    // deduplicated list, and also any other category whose path list is identical.
                    ClearCacheItem(
                        listParentFiles = item.listFiles,
                        title = item.title,
                        size = newSize,
                        onClearClick = item.onClearClick
                    )
                } else {
                    item
                }
            }

            withContext(Dispatchers.Main) {
                ToastUtils.showShort("清理完成")
                // Replacing the whole list is what makes the state flow emit, since the items
                // themselves are rebuilt rather than mutated.
                reportItems.value = newList
            }
        }
    }
}
