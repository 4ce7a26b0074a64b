/*
 * Wraps a single SleepMonitorApi instance, built from the application context when the repository
 * is created, and forwards monitoring start and stop, listener registration and report generation
 * to it. Caller lambdas are passed through to the API's listeners with their arguments unchanged.
 * The callback-based history query is turned into a suspend call that keeps only records whose
 * owner id, saved in XzPref, matches the current user's id. stopSleep requests the stop and then
 * calls release on the same shared instance.
 */
package com.dortemex.squirrelsleep.home.repository

import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.base.BaseRepository
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.util.XzPref
import com.sz.sleep.api.SleepMonitorApi
import com.sz.sleep.api.entity.AudioEvent
import com.sz.sleep.api.entity.HistoryQueryResult
import com.sz.sleep.api.entity.HistorySleepRecord
import com.sz.sleep.api.entity.MonitoringResult
import com.sz.sleep.api.entity.SleepReport
import com.sz.sleep.api.entity.upload.SleepAllInfo
import com.sz.sleep.api.entity.upload.SleepStage
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class HomeSleepMonitorRepository @Inject constructor() : BaseRepository {

    /**
     * SleepMonitorApi 实例
     */
    private val sleepMonitorApi: SleepMonitorApi = SleepMonitorApi(Utils.getApp())

    /**
     * 开始睡眠监测
     * @param switchModel 开关模型，默认为关
     * @param callback 监测结果回调
     */
    fun startSleep(switchModel: Boolean = false, callback: (MonitoringResult) -> Unit) {
        sleepMonitorApi.startMonitoring(switchModel, callback)
    }

    /**
     * 停止睡眠监测
     * @param callback 监测结果回调
     */
    fun stopSleep(callback: (MonitoringResult) -> Unit) {
        // The result reaches the callback through the API; release is called as soon as
        // stopMonitoring returns, not from inside that callback.
        sleepMonitorApi.stopMonitoring(callback)
        // 在睡眠监测结束后释放SleepMonitorApi实例
        sleepMonitorApi.release()
    }

    /**
     * 设置启动结果监听器
     */
    fun setOnStartResultListener(callback: (MonitoringResult) -> Unit) {

    }

    /**
     * 设置停止结果监听器
     */
    fun setOnStopResultListener(callback: (MonitoringResult) -> Unit) {

    }

    /**
     * 设置音量开关状态监听器
     */
    fun setOnVolumeChangedListener(listener: (Int, Boolean) -> Unit) {
        // The volume value and switch status reach the listener in the same order the API supplies
        // them.
        sleepMonitorApi.setSwitchListener { volume, switchStatus ->
            listener(volume, switchStatus)
        }
    }

    /**
     * 设置睡眠阶段变化监听器
     */
    fun setOnSleepStageChangedListener(listener: (List<SleepStage>) -> Unit) {
        sleepMonitorApi.setStageListener {
            listener(it)
        }
    }

    /**
     * 设置音频事件监听器
     */
    fun setOnAudioDetectedListener(listener: (AudioEvent) -> Unit) {
        sleepMonitorApi.setAudioEventListener {
            listener(it)
        }
    }

    /**
     * 获取当前睡眠监测的报告数据
     * @return SleepReport
     */
    fun buildSleepReport(sleepAllInfo: SleepAllInfo): SleepReport = sleepMonitorApi.generateReport(sleepAllInfo)

    /**
     * 获取所有历史睡眠记录
     */
    suspend fun getAllHistorySleepRecords(): HistoryQueryResult = suspendCoroutine { cont ->
        // 查询历史记录，只保留本地标记为当前用户的记录
        sleepMonitorApi.queryHistoryByDate { result: HistoryQueryResult ->
            try {
                // With no logged-in user the id falls back to -1, the same default as an unmarked
                // record, so only records with no stored owner are kept.
                val id = UserConstants.userData?.userId ?: -1L
                val records: MutableList<HistorySleepRecord> = mutableListOf()
                // Records are checked one by one and matches are appended, so the original order
                // is kept.
                for (historySleepRecord in result.records) {
                    val sleepId = historySleepRecord.id
                    // For a record with id 42 the key is "sleep_record_42"; a missing key reads as
                    // -1.
                    val value: Long = XzPref.get().getLong("sleep_record_$sleepId", -1)
                    if (value == id){
                        records.add(historySleepRecord)
                    }
                }
                // 返回过滤后的结果
                cont.resume(result.copy(records = records))
            } catch (e: Throwable) {
                // Any exception thrown while reading preferences or filtering is passed to the
                // waiting coroutine instead of being lost inside the callback.
                cont.resumeWithException(e)
            }
        }
    }
}
