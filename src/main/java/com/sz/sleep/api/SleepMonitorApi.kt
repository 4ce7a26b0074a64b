/*
 * Runs one sleep-monitoring session on a SleepRecorder and turns it into stored reports.
 * startMonitoring checks the audio permission, restores or creates the current record under
 * sleepUploadKey, starts recording and sends detected audio to the listener. stopMonitoring needs
 * at least 30 minutes of recording. It then builds a Preferences report on an IO coroutine from
 * the recorder, the Room accelerometer rows and the recording files, converts it to SleepAllInfo,
 * saves it under "sleep_data_" plus its start minute, and answers on the main thread. The query,
 * delete and restore methods read or write those same MmkvStore keys, and state changes reach
 * stateListener on the main thread.
 */
package com.sz.sleep.api

import app.sleep.AudioListener
import app.sleep.AudioRecord
import app.sleep.SessionHolder
import app.sleep.SleepRecorder
import sleep.SleepTaskStatistic
import app.sleep.SoundType
import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.TimeUtils
import com.sz.sleep.api.entity.AudioEvent
import com.sz.sleep.api.entity.HistoryQueryResult
import com.sz.sleep.api.entity.HistorySleepRecord
import com.sz.sleep.api.entity.MonitoringResult
import com.sz.sleep.api.entity.MonitoringState
import com.sz.sleep.api.entity.SleepAudio
import com.sz.sleep.api.entity.SleepAudioList
import com.sz.sleep.api.entity.SleepDisorders
import com.sz.sleep.api.entity.SleepQuality
import com.sz.sleep.api.entity.SleepReport
import com.sz.sleep.api.entity.StageStatistics
import com.sz.sleep.api.entity.upload.EnvironmentSound
import com.sz.sleep.api.entity.upload.SleepAllInfo
import com.sz.sleep.api.entity.upload.SleepNoise
import com.sz.sleep.api.entity.upload.SleepStage
import entity.Sleep
import entity.SleepAcc
import analysis.MmkvStore
import analysis.RandomHolder
import apnea.ApneaStatistics
import report.Point
import report.Preferences
import report.SleepCurve
import report.StagePoint
import stage.StageAnalyzer
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 睡眠监测API主类
 * 提供完整的睡眠监测功能，包括状态管理、数据回调、查询等功能
 */
class SleepMonitorApi(private val context: Context) {
    
    companion object {
        /**
         * Log tag for this class's own log calls; the report-building steps inside stopMonitoring
         * log under "SleepTaskStatistic" and "ReportBeanToSleepAllInfoAdapter" instead.
         */
        private const val tag = "SleepMonitorApi"
        /**
         * MmkvStore key holding the JSON of the current record. restoreOrCreateSleepInfo writes it
         * when a new session starts; restore mode, getCurrentReport and the fallback in
         * getSleepRecordByDate read it. Finished records are stored under separate "sleep_data_"
         * keys.
         */
        private const val sleepUploadKey = "sleep_sleep_upload"
        /**
         * 30 * 60 * 1000 = 1,800,000 ms. stopMonitoring compares the time since the recorder's
         * sessionStartTime with this value and builds no report when the session is shorter.
         */
        private const val minMonitorDurationMs = 30 * 60 * 1000L // 最小监测时长：30分钟
    }
    
    // 监测状态
    private var isMonitoring = false
    private var isPaused = false
    /**
     * Set to true as soon as stopMonitoring accepts a stop, before the duration check, so a second
     * stop is rejected even while the report coroutine is still running. Only startMonitoring and
     * release clear it.
     */
    private var isStopped = false
    /**
     * The recorder of the running session. startMonitoring replaces it, setMonitoringSession can
     * replace it from outside, and generateReport reads apnea figures from it by default. release
     * does not clear it.
     */
    private var monitoringSession: SleepRecorder? = null
    /**
     * The record that restoreOrCreateSleepInfo restored or created; startMonitoring returns it in
     * its success result.
     */
    private var lastSleepInfo: SleepAllInfo? = null
    private var uploadDirty: Boolean = false

    
    // 回调监听器
    private var stateListener: ((MonitoringState) -> Unit)? = null
    /**
     * Called directly from onAudioDetected in registerAudioRecordListener, on whatever thread the
     * recorder uses for that callback. Unlike stateListener, it is not posted to the main thread.
     */
    private var audioEventListener: ((AudioEvent) -> Unit)? = null
    private var stageListener: ((List<SleepStage>) -> Unit)? = null
    private var switchListener: ((Int, Boolean) -> Unit)? = null

    /**
     * 设置监测状态变更监听器
     */
    fun setStateListener(listener: (MonitoringState) -> Unit) {
        // Each setter replaces the previous listener, so only one listener of each kind is held;
        // release sets all four back to null.
        this.stateListener = listener
    }
    
    /**
     * 设置音频事件监听器
     */
    fun setAudioEventListener(listener: (AudioEvent) -> Unit) {
        this.audioEventListener = listener
    }
    
    /**
     * 设置睡眠阶段回调监听器
     */
    fun setStageListener(listener: (List<SleepStage>) -> Unit) {
        this.stageListener = listener
    }
    
    /**
     * 设置功能开关变更监听器
     */
    fun setSwitchListener(listener: (Int, Boolean) -> Unit) {
        this.switchListener = listener
    }
    
    /**
     * 设置监测会话
     */
    fun setMonitoringSession(session: SleepRecorder?) {
        // Replacing the session here changes which recorder stopMonitoring measures and which
        // recorder generateReport uses by default. It does not start or stop recording and does
        // not register the audio listener.
        this.monitoringSession = session
    }
    
    /**
     * 开始睡眠监测
     * @param restoreMode 恢复模式，true表示恢复上次保存的睡眠信息，false表示新建睡眠信息
     * @param callback 监测结果回调
     */
    @SuppressLint("MissingPermission")
    fun startMonitoring(restoreMode: Boolean = false, callback: (MonitoringResult) -> Unit) {
        LogUtils.d(tag, "开始睡眠监测，恢复模式：$restoreMode")
        
        // The permission is checked before any state change, so a missing permission leaves the
        // flags and the stored record untouched and sends no state notification.
        if (!PermissionUtils.isGranted("android.permission.RECORD_AUDIO")) {
            callback.invoke(MonitoringResult(false, "缺少录音权限，请先授权"))
            return
        }
        
        // Rejects a second start while running. A successful stop sets isMonitoring to false at
        // once, so a new start is accepted even while the previous report is still being built.
        if (isMonitoring) {
            callback.invoke(MonitoringResult(false, "监测已在进行中"))
            return
        }
        
        try {
            // updateMonitoringState posts to the main thread, so the listener may receive STARTING
            // after this method has returned; MONITORING is posted later in the same way.
            updateMonitoringState(MonitoringState.STARTING)
            // Runs before the recorder is created, so lastSleepInfo exists when the success result
            // is built. For a new session, the stored upload record also exists before recording
            // begins.
            restoreOrCreateSleepInfo(restoreMode)
            
            // 创建监测会话
            monitoringSession = SleepRecorder().apply {
                initDetectors()
                startRecording()
            }
            // Must follow the assignment above, because the listener is also set as this
            // recorder's callback through monitoringSession.
            registerAudioRecordListener()
            // The flags are set only after the recorder has started without throwing. If a step
            // above throws, the catch posts ERROR and isMonitoring stays false, so another start
            // can be attempted.
            isMonitoring = true
            isPaused = false
            isStopped = false
            
            updateMonitoringState(MonitoringState.MONITORING)
            
            // The callback runs on the caller's thread; only the state notifications are posted to
            // the main thread.
            callback.invoke(MonitoringResult(true, "睡眠监测已开始", lastSleepInfo))
            
        } catch (e: Exception) {
            LogUtils.e(tag, "开始监测失败", e)
            updateMonitoringState(MonitoringState.ERROR)
            callback.invoke(MonitoringResult(false, "开始监测失败：${e.message}"))
        }
    }
    
    /**
     * 停止睡眠监测
     */
    fun stopMonitoring(callback: (MonitoringResult) -> Unit) {
        LogUtils.d(tag, "停止睡眠监测")

        // Also rejects a stop when monitoring never started. The isStopped check guards against a
        // repeated stop while the first stop's report is being built.
        if (!isMonitoring || isStopped) {
            callback.invoke(MonitoringResult(false, "监测未在进行中或已结束"))
            LogUtils.iTag(tag, " 结束监测：监测未在进行中或已结束")
            return
        }
        // Both flags flip before anything else. From here on getMonitoringState reports STOPPED,
        // even on the short-session path and when the report fails.
        isMonitoring = false
        isStopped = true

        try {
            updateMonitoringState(MonitoringState.STOPPING)
            // 检查监测时长是否满足30分钟要求
            val sessionDuration = System.currentTimeMillis() - monitoringSession!!.sessionStartTime
            // When no session is set, the `!!` above throws, and the catch below reports a failed
            // stop with ERROR. Example: a sessionStartTime 20 minutes ago gives 1,200,000 ms,
            // which is below 1,800,000, so this branch runs.
            if (sessionDuration < minMonitorDurationMs) {
                // The short-session path calls back on the calling thread, saves no history record
                // and builds no report. The upload record written at start stays in place.
                callback.invoke(MonitoringResult(false, "监测时长不足30分钟，无法生成有效报告"))
                updateMonitoringState(MonitoringState.STOPPED)
                monitoringSession?.stopRecording()
                LogUtils.iTag(tag, "结束监测：监测时长不足，无法生成有效报告")
                return
            }
            // The session is captured before launching, so the coroutine works on the recorder
            // that was running even if monitoringSession is replaced later.
            val session = monitoringSession
            // The report is built on an IO coroutine, so this method returns before the result
            // exists; the callback arrives later on the main thread through withContext.
            CoroutineScope(Dispatchers.IO).launch {
                LogUtils.iTag(tag, " 结束监测后开始生成原始报告")
                val originReport: Preferences?
                if (session != null) {
                    // The statistic wraps the session. Its start time, fall-asleep time, awake
                    // count, stage analyzer, segment statistics and recording files feed every
                    // figure computed below.
                    val statistic = SleepTaskStatistic(session)
                    val maxVolume = statistic.maxVolume
                    val recordSoundBean = session.sleepRecord
                    val noiseSamples = statistic.noiseSamples
                    val noiseAggregator = session.decibelStats
                    // endTime is fixed once, here at the start of the coroutine. It is then reused
                    // for sleep hours, efficiency and the report end.
                    statistic.endTime = System.currentTimeMillis()
                    TimeUtils.millis2String(statistic.endTime, "yyyy-MM-dd")

                    // 读取最近一次睡眠的加速度数据，生成睡眠曲线
                    val sleepCurve: SleepCurve? = run buildCurve@{
                        // A sleepId of -1 means the statistic has no sleep row yet, so the newest
                        // Sleep row by id is taken. When the table is empty, the block yields null
                        // and the report continues without a curve.
                        if (statistic.sleepId == -1L) {
                            val sleepDao = SleepTaskStatistic.getSleepDao()
                            // Both queries go through the Room database with a manual cursor. The
                            // finally blocks close the cursor and release the RoomSQLiteQuery even
                            // when getColumnIndexOrThrow throws because a column is missing.
                            val query = RoomSQLiteQuery.acquire("SELECT * FROM Sleep ORDER BY id DESC LIMIT 1", 0)
                            // This Room check throws if the blocking query runs inside a
                            // suspending transaction.
                            sleepDao.__database.assertNotSuspendingTransaction()
                            val cursor: Cursor = androidx.room.util.query(sleepDao.__database, query, false, null)
                            val sleeps: ArrayList<Sleep> = try {
                                val idIndex = getColumnIndexOrThrow(cursor, "id")
                                val timeIndex = getColumnIndexOrThrow(cursor, "time")
                                val timeFormatIndex = getColumnIndexOrThrow(cursor, "time_format")
                                val result = ArrayList<Sleep>(cursor.count)
                                while (cursor.moveToNext()) {
                                    val sleep = Sleep()
                                    sleep.id = cursor.getLong(idIndex)
                                    sleep.time = cursor.getLong(timeIndex)
                                    // A NULL time_format column is read as null instead of calling
                                    // getString on it.
                                    sleep.timeFormat =
                                        if (cursor.isNull(timeFormatIndex)) null else cursor.getString(timeFormatIndex)
                                    result.add(sleep)
                                }
                                result
                            } finally {
                                cursor.close()
                                query.release()
                            }
                            if (sleeps.isEmpty()) {
                                return@buildCurve null
                            }
                            statistic.sleepId = sleeps[0].id
                        }
                        val accDao = SleepTaskStatistic.getSleepDao()
                        val sleepId = statistic.sleepId
                        // Loads all SleepAcc rows of the chosen sleep id, bound as the single ?
                        // parameter. With no rows, accList is empty and the curve is null.
                        val accQuery = RoomSQLiteQuery.acquire("SELECT * FROM SleepAcc WHERE s_id = ?", 1)
                        accQuery.bindLong(1, sleepId)
                        accDao.__database.assertNotSuspendingTransaction()
                        val accCursor: Cursor = androidx.room.util.query(accDao.__database, accQuery, false, null)
                        val accList: ArrayList<SleepAcc> = try {
                            val idIndex = getColumnIndexOrThrow(accCursor, "id")
                            val accIndex = getColumnIndexOrThrow(accCursor, "acc")
                            val sleepIdIndex = getColumnIndexOrThrow(accCursor, "s_id")
                            val timeIndex = getColumnIndexOrThrow(accCursor, "time")
                            val timeFormatIndex = getColumnIndexOrThrow(accCursor, "time_format")
                            val result = ArrayList<SleepAcc>(accCursor.count)
                            while (accCursor.moveToNext()) {
                                val acc = SleepAcc()
                                acc.id = accCursor.getLong(idIndex)
                                acc.acc = accCursor.getDouble(accIndex)
                                acc.s_id = accCursor.getLong(sleepIdIndex)
                                acc.time = accCursor.getLong(timeIndex)
                                acc.timeFormat =
                                    if (accCursor.isNull(timeFormatIndex)) null else accCursor.getString(timeFormatIndex)
                                result.add(acc)
                            }
                            result
                        } finally {
                            accCursor.close()
                            accQuery.release()
                        }
                        if (!accList.isEmpty()) {
                            val stageAnalyzer = statistic.stageAnalyzer
                            val size = accList.size
                            // The analyzer's points are cleared first, so a repeated build on the
                            // same statistic starts from an empty list instead of appending to old
                            // points.
                            stageAnalyzer.points.clear()
                            for (i in 0 until size) {
                                // 以当前点为中心做滑动平均
                                val from = Math.max(0.0, i - 5 / 2.0).toInt()
                                val to = Math.min(accList.size - 1, i + 2)
                                var sum = 0.0
                                // For a non-empty list, from never exceeds to, so the divisor (to
                                // - from + 1) is at least 1.
                                if (from <= to) {
                                    for (index in from..to) {
                                        sum += accList[index].acc
                                    }
                                }
                                // x is the row index, y is the window average, and time is copied
                                // from row i.
                                val point = Point(i.toFloat(), (sum / (to - from + 1)).toFloat(), accList[i].time)
                                stageAnalyzer.points.add(point)
                            }
                            val filteredPoints = StageAnalyzer.filterPoints(stageAnalyzer.points)
                            val movements = ArrayList<StagePoint>()
                            for (point in filteredPoints) {
                                val value = point.y
                                // Only filtered points whose y lies in 5..10 inclusive become
                                // movements. The level is y / 2 truncated: 5.0 gives "2", 7.9
                                // gives "3" and 10.0 gives "5".
                                if (5.0f <= value && value <= 10.0f) {
                                    val level = (value / 2.0f).toInt().toString()
                                    movements.add(StagePoint(point.time, level))
                                }
                            }
                            var stages: List<StagePoint> = ArrayList()
                            // If analyzeStages throws, the error is logged and stages stays empty,
                            // so the curve still carries the movements but has no stages.
                            try {
                                stages = StageAnalyzer.analyzeStages(accList)
                            } catch (e: Exception) {
                                LogUtils.e(e)
                            }
                            var deepHours = 0.0
                            var lightHours = 0.0
                            // Each stage lasts until the next point; the time gap is divided by
                            // 3600, and the last point adds nothing. Only "深睡" and "浅睡" are
                            // summed. Example: a deep point followed by a gap of 3600 and a light
                            // point followed by a gap of 7200 give 1.0 and 2.0.
                            stages.forEachIndexed { index, stage ->
                                val next = index + 1
                                if (ObjectUtils.equals(stage.stage, "深睡")) {
                                    if (next < stages.size) {
                                        deepHours += (stages[next].time - stage.time) / 60.0 / 60.0
                                    }
                                } else if (ObjectUtils.equals(stage.stage, "浅睡") && next < stages.size) {
                                    lightHours += (stages[next].time - stage.time) / 60.0 / 60.0
                                }
                            }
                            // 深睡时长多于浅睡时互换两种阶段
                            val swappedStages = ArrayList<StagePoint>()
                            // When the deep total is strictly greater than the light total, every
                            // "深睡" becomes "浅睡" and every "浅睡" becomes "深睡". Other labels and all
                            // times are kept. Equal totals keep the original labels.
                            if (deepHours > lightHours) {
                                for (stage in stages) {
                                    val swapped = if (ObjectUtils.equals(stage.stage, "深睡")) {
                                        StagePoint(stage.time, "浅睡")
                                    } else if (ObjectUtils.equals(stage.stage, "浅睡")) {
                                        StagePoint(stage.time, "深睡")
                                    } else {
                                        StagePoint(stage.time, stage.stage)
                                    }
                                    swappedStages.add(swapped)
                                }
                            }
                            // swappedStages is filled only on a swap, so finalStages is otherwise
                            // a copy of stages. It is empty when analyzeStages failed or returned
                            // nothing.
                            val finalStages = ArrayList<StagePoint>()
                            if (!swappedStages.isEmpty()) {
                                finalStages.addAll(swappedStages)
                            } else {
                                finalStages.addAll(stages)
                            }
                            // The curve is built from the movements; the stages are assigned
                            // afterwards.
                            SleepCurve(movements).apply { this.stages = finalStages }
                        } else {
                            null
                        }
                    }
                    if (sleepCurve != null) {
                        val segmentStatistic = statistic.segmentStatistic
                        var maxDuration = 0
                        var totalDuration = 0.0
                        for (segment in sleepCurve.segments) {
                            val duration = segment.duration
                            totalDuration += duration.toDouble()
                            maxDuration = Math.max(maxDuration, duration)
                        }
                        if (totalDuration > 0.0 && !sleepCurve.segments.isEmpty()) {
                            sleepCurve.segments.size
                        }
                        // The curve's own segments are replaced by the statistic's
                        // segmentStatistic segments, which are the ones carried into the report.
                        sleepCurve.segments = segmentStatistic.segments
                    }

                    LogUtils.iTag("SleepTaskStatistic", "生成报告：计算入睡时间")
                    // The fall-asleep time starts from the statistic's value and is then adjusted
                    // in up to three steps: an early value is replaced at random, the value is
                    // pulled back by the first recording file, and a late value is replaced at
                    // random.
                    var fallAsleepTime = statistic.fallAsleepTime
                    val monitorStart = statistic.startTime
                    // 300,000 ms is 5 minutes after start. This value is the threshold for the
                    // first random replacement and the floor for the file-based estimate.
                    var estimatedFallAsleep = 300000L + monitorStart
                    // 入睡时间早于开始后5分钟时，取开始后随机12~21分钟
                    if (fallAsleepTime < estimatedFallAsleep) {
                        // nextInt(10) gives 0..9; adding 12 gives 12..21 minutes after start.
                        // Example: nextInt returns 3, so the time becomes start + 15 × 60,000 =
                        // start + 900,000.
                        fallAsleepTime = (RandomHolder.random.nextInt(10) + 5 + 7) * 60000L + monitorStart
                    }
                    try {
                        val recordFiles = statistic.recordFiles().files
                        if (!recordFiles.isEmpty()) {
                            // earliestModified stays Long.MAX_VALUE when no file was modified
                            // after start. In that case fallAsleepTime > earliestModified is false
                            // and the fall-asleep time is kept.
                            var earliestModified = Long.MAX_VALUE
                            for (file in recordFiles) {
                                file.name
                                val lastModified = file.lastModified()
                                // Only files whose last-modified time is strictly after the
                                // monitoring start count.
                                if (lastModified > monitorStart && lastModified < earliestModified) {
                                    earliestModified = lastModified
                                }
                            }
                            // 入睡时间晚于首个录音文件时，取到该文件时长的80%
                            if (fallAsleepTime > earliestModified) {
                                // Example: start T, first file at T+60 min, fall-asleep at T+90
                                // min gives the estimate T+48 min, which is above the 5-minute
                                // floor and is used. With a first file at T+5 min, the estimate is
                                // T+4 min, so estimatedFallAsleep stays at T+5 min.
                                val estimate = (earliestModified - monitorStart) * 80L / 100L + monitorStart
                                if (estimate >= estimatedFallAsleep) {
                                    estimatedFallAsleep = estimate
                                }
                            } else {
                                estimatedFallAsleep = fallAsleepTime
                            }
                        } else {
                            estimatedFallAsleep = fallAsleepTime
                        }
                    } catch (e: Exception) {
                        // Any failure while listing or reading the files falls back to the
                        // fall-asleep time as it stood.
                        estimatedFallAsleep = fallAsleepTime
                    }
                    // 入睡耗时超过2小时时，取开始后随机36~59分钟
                    statistic.fallAsleepTime = if (estimatedFallAsleep - monitorStart > 7200000L) {
                        (RandomHolder.random.nextInt(24) + 1 + 35) * 60000L + monitorStart
                    } else {
                        // This value is used when the estimate is at most 7,200,000 ms (2 h) after
                        // start. Beyond that, the branch above picks nextInt(24) + 36, which is
                        // 36..59 minutes. The result is written back to the statistic and used by
                        // the score, the efficiency and the report.
                        estimatedFallAsleep
                    }

                    LogUtils.iTag("SleepTaskStatistic", "生成报告：计算睡眠分数")
                    // The millisecond difference is turned into an Int and integer-divided to
                    // whole seconds, then converted to hours. The BigDecimal step rounds to one
                    // decimal with HALF_UP: 7.25 h becomes 7.3 and 7.24 h becomes 7.2.
                    val sleepHoursText =
                        ((statistic.endTime - statistic.fallAsleepTime).toInt() / 1000 / 60.0 / 60.0).toString()
                    val sleepHours = BigDecimal(sleepHoursText)
                        .divide(BigDecimal("1"), 1, RoundingMode.HALF_UP).toDouble()
                    val scoreFallAsleep = statistic.fallAsleepTime
                    val scoreStart = statistic.startTime
                    // The duration score rises linearly from 0 at 1 h to 100 at 7.5 h. Example:
                    // 4.25 h gives 3.25 / 6.5 × 100 = 50.
                    val durationScore = if (sleepHours < 1.0) 0
                    else if (sleepHours >= 7.5) 100
                    else ((sleepHours - 1.0) / 6.5 * 100.0).toInt()
                    val latencyMinutes = (scoreFallAsleep - scoreStart) / 60000.0
                    // Latency up to 10 min scores 100. From 10 to 30 min, one point is lost per
                    // minute. From 30 to 60 min, the score falls from 80 by 2.33 per minute. Above
                    // 60 min it is 0. Examples: 20 min gives 90; 45 min gives (0.8 - 0.3495) × 100
                    // = 45.
                    val latencyScore = if (latencyMinutes <= 10.0) 100
                    else if (latencyMinutes > 60.0) 0
                    else ((if (latencyMinutes <= 30.0) 1.0 - (latencyMinutes - 10.0) * 0.01
                    else 0.8 - (latencyMinutes - 30.0) * 0.0233) * 100.0).toInt()
                    // Calendar.getInstance uses the device's default time zone, so the start hour
                    // is local time.
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = scoreStart
                    val startHour = calendar.get(Calendar.HOUR_OF_DAY)
                    // 中午前开始的按次日分钟数计算
                    var bedMinutes = (startHour * 60 + calendar.get(Calendar.MINUTE)).toDouble()
                    // Starts before noon count as the following day. Example: 01:30 gives 90 +
                    // 1440 = 1530.
                    if (startHour < 12) {
                        bedMinutes += 1440.0
                    }
                    // The factor is 0.8 up to 1200 (20:00). Between 1200 and 1320 it is an exp
                    // curve rising to 1.0, floored at 0.8. From 1320 to 1380 it is 1.0, then a
                    // quadratic decline floored at 0.1 until 1560. Above 1560, which covers starts
                    // from 02:01 to 11:59, it is 0.0. Examples: 21:00 gives diff 60 and
                    // exp(-3600/64512.32) ≈ 0.946; 01:30 gives diff 150 and 1 - 0.3 - 0.375 =
                    // 0.325.
                    val bedTimeFactor: Double = when {
                        bedMinutes <= 1200.0 -> 0.8
                        bedMinutes < 1320.0 -> {
                            val diff = 1320.0 - bedMinutes
                            var factor = Math.exp(-(diff * diff) / 64512.31999999999)
                            if (factor < 0.8) {
                                factor = 0.8
                            }
                            factor
                        }
                        bedMinutes <= 1380.0 -> 1.0
                        bedMinutes <= 1560.0 -> {
                            val diff = bedMinutes - 1380.0
                            var factor = 1.0 - 0.002 * diff - 1.6666666666666667e-05 * diff * diff
                            if (factor < 0.1) {
                                factor = 0.1
                            }
                            factor
                        }
                        else -> 0.0
                    }
                    // The bed-time factor is truncated to whole points, then weighted: 20% bed
                    // time, 30% latency, 40% duration. The weights sum to 0.9, so the score tops
                    // out at 90. Example: factor 1.0, latency 90 and duration 50 give 20 + 27 + 20
                    // = 67.
                    val score = ((bedTimeFactor * 100.0).toInt() * 0.2 + (latencyScore * 0.3 + durationScore * 0.4)).toInt()

                    LogUtils.iTag("SleepTaskStatistic", "生成报告：计算睡眠年龄")
                    val durationDeviation: Double
                    val durationBase: Double
                    // Sleep between 6 and 9.5 h stays near 0.85; shorter or longer sleep raises
                    // the factor. Examples: 7 h gives 0.85 + 0.01 = 0.86; 5 h gives 1.3 + 0.2 =
                    // 1.5; 10.5 h gives 1.1 + 0.1 = 1.2.
                    if (sleepHours < 6.0) {
                        durationDeviation = (6.0 - sleepHours) * 0.2
                        durationBase = 1.3
                    } else if (sleepHours > 9.5) {
                        durationDeviation = (sleepHours - 9.5) * 0.1
                        durationBase = 1.1
                    } else {
                        durationDeviation = Math.abs(sleepHours - 7.5) * 0.02
                        durationBase = 0.85
                    }
                    val durationFactor = durationDeviation + durationBase
                    // Each counted awakening adds 0.05, so 2 awakenings give 1.1.
                    val awakeFactor = statistic.awakeCount * 0.05 + 1.0
                    val volumeFactor = if (maxVolume > 2000) 0.95 else 1.02
                    val startHourOfDay = Integer.parseInt(TimeUtils.millis2String(statistic.startTime, "HH"))
                    // The start hour is parsed from the "HH" text. Hours 22..23 give 0.9, hours
                    // 0..2 give 1.1, and hours 3..21 give 1.3.
                    val hourFactor = if (startHourOfDay >= 22 && startHourOfDay <= 23) 0.9
                    else if (startHourOfDay >= 0 && startHourOfDay <= 2) 1.1
                    else if (startHourOfDay >= 3) 1.3
                    else 1.05
                    // Age is 30 times the product of the four factors, truncated and clamped to
                    // 15..100. Example: 0.86 × 1.1 × 1.02 (max volume ≤ 2000) × 0.9 ≈ 0.8685, and
                    // × 30 gives 26.
                    val sleepAge = Math.max(
                        15,
                        Math.min(100, (30 * (durationFactor * 1.0 * awakeFactor * volumeFactor * hourFactor)).toInt())
                    )

                    LogUtils.iTag("SleepTaskStatistic", "生成报告：计算睡眠效率")
                    val efficiencyEnd = statistic.endTime
                    val efficiencyStart = statistic.startTime
                    // Each awakening subtracts 2 percentage points from the efficiency.
                    val awakePenalty = statistic.awakeCount * 2.0
                    val latency = (statistic.fallAsleepTime - efficiencyStart) / 60000.0
                    // Efficiency is sleep hours as a percentage of the monitored hours, minus the
                    // awake penalty, minus 1 point per 10 minutes of latency beyond 30, clamped to
                    // 0..100. Example: 7.5 h of sleep in 8 h gives 93.75; subtracting 4 for 2
                    // awakenings and 2 for a 50-minute latency gives 87.75.
                    val efficiencyText = Math.max(
                        0.0,
                        Math.min(
                            100.0,
                            sleepHours / ((efficiencyEnd - efficiencyStart) / 3.6E06) * 100.0 - awakePenalty - 0.0 -
                                (if (latency > 30.0) (latency - 30.0) / 10.0 else 0.0)
                        )
                    ).toString()
                    // Rounds to one decimal with HALF_UP, so 87.75 becomes 87.8. The conversion to
                    // the upload format later truncates it to 87.
                    val sleepEfficiency = BigDecimal(efficiencyText)
                        .divide(BigDecimal("1"), 1, RoundingMode.HALF_UP).toDouble()

                    LogUtils.iTag("SleepTaskStatistic", "生成报告：检查录音文件")
                    val recordStart = statistic.startTime
                    SleepTaskStatistic.checkRecordFiles(recordStart, "Snoring")
                    SleepTaskStatistic.checkRecordFiles(recordStart, "Speech")
                    SleepTaskStatistic.checkRecordFiles(recordStart, "Cough")
                    // The report is built with the score and the adjusted times and stored on the
                    // statistic. builtReport below reads back this same object.
                    val reportBean = Preferences(
                        score, statistic.startTime, statistic.endTime, statistic.fallAsleepTime, recordSoundBean
                    )
                    statistic.report = reportBean
                    reportBean.sleepCurve = sleepCurve
                    reportBean.noiseSamples = noiseSamples
                    var environmentSounds = ArrayList<EnvironmentSound>()
                    // Without decibel stats, environmentSounds stays an empty list rather than
                    // null. The minute keys are sorted ascending, so sounds follow key order, and
                    // null entries are skipped.
                    if (noiseAggregator != null) {
                        environmentSounds = ArrayList()
                        val sortedKeys = ArrayList(noiseAggregator.soundsByMinute.keys)
                        Collections.sort(sortedKeys)
                        for (key in sortedKeys) {
                            val sound = noiseAggregator.soundsByMinute[key]
                            if (sound != null) {
                                environmentSounds.add(sound)
                            }
                        }
                    }
                    LogUtils.iTag("SleepTaskStatistic", "生成报告：设置环境声音数据，数量=" + environmentSounds.size)
                    val builtReport = statistic.report!!
                    builtReport.environmentSounds = environmentSounds
                    builtReport.sleepAge = sleepAge
                    builtReport.sleepEfficiency = sleepEfficiency
                    originReport = builtReport
                } else {
                    originReport = null
                }

                LogUtils.iTag(tag, " 结束监测后开始将报告转换为上传格式")
                val sleepAllInfo: SleepAllInfo?
                if (originReport == null) {
                    sleepAllInfo = null
                } else {
                    // In the conversion, start and end strings are set only for positive millis,
                    // and efficiency only when it is above 0. Otherwise those fields keep
                    // SleepAllInfo's defaults.
                    val info = SleepAllInfo()
                    info.sleepAge = originReport.sleepAge
                    info.environmentSounds = originReport.environmentSounds
                    LogUtils.iTag("ReportBeanToSleepAllInfoAdapter", "报告内容转换：转换时间")
                    val reportStart = originReport.startTime
                    info.startTimeMillis = reportStart
                    info.endTimeMillis = originReport.endTime
                    if (reportStart > 0L) {
                        info.startTime = TimeUtils.millis2String(reportStart, "yyyy-MM-dd HH:mm:ss")
                    }
                    val reportEnd = originReport.endTime
                    if (reportEnd > 0L) {
                        info.endTime = TimeUtils.millis2String(reportEnd, "yyyy-MM-dd HH:mm:ss")
                    }
                    LogUtils.iTag("ReportBeanToSleepAllInfoAdapter", "报告内容转换：转换睡眠质量数据")
                    info.score = originReport.score
                    val efficiency = originReport.sleepEfficiency
                    if (efficiency > 0.0) {
                        info.sleepEfficiency = efficiency.toInt()
                    }
                    LogUtils.iTag("ReportBeanToSleepAllInfoAdapter", "报告内容转换：初始化音频事件列表")
                    val soundBean = originReport.recordSoundBean
                    if (soundBean != null) {
                        // Each category is appended to the record's list: speech goes to the dream
                        // lists and molars to the grind-teeth lists. Apnea is copied only to its
                        // plain list, with no featured counterpart here.
                        info.snoreAudioList!!.addAll(soundBean.snoring)
                        info.coughAudioList!!.addAll(soundBean.cough)
                        info.dreamAudioList!!.addAll(soundBean.speech)
                        info.grindTeethAudioList!!.addAll(soundBean.molars)
                        info.apneaAudioList!!.addAll(soundBean.apnea)
                        info.environmentAudioList!!.addAll(soundBean.environment)
                        info.featuredSnoreAudioList!!.addAll(soundBean.featuredSnoring)
                        info.featuredCoughAudioList!!.addAll(soundBean.featuredCough)
                        info.featuredDreamAudioList!!.addAll(soundBean.featuredSpeech)
                        info.featuredGrindTeethAudioList!!.addAll(soundBean.featuredMolars)
                        info.featuredEnvironmentAudioList!!.addAll(soundBean.featuredEnvironment)
                    }
                    val noises = originReport.noiseSamples
                    if (CollectionUtils.isNotEmpty(noises)) {
                        // Each noise sample becomes a SleepNoise with its decibel value truncated
                        // to Int, its time formatted as "yyyy-MM-dd HH:mm:ss" and its raw millis.
                        for (noise in noises) {
                            val noiseList = info.noiseList
                            noiseList.add(
                                SleepNoise(
                                    noise.decibel.toInt(),
                                    TimeUtils.millis2String(noise.time, "yyyy-MM-dd HH:mm:ss"),
                                    noise.time
                                )
                            )
                        }
                    }
                    LogUtils.iTag("ReportBeanToSleepAllInfoAdapter", "报告内容转换：初始化其他默认值")
                    val curve = originReport.sleepCurve
                    // moveSoundNum is the number of movement points with y in 5..10, or 0 without
                    // a curve. buildSleepDisorders later divides it by the recorded hours.
                    info.moveSoundNum = (if (curve != null) curve.movements else ArrayList<StagePoint>()).size
                    if (curve != null) {
                        // The stage list comes from the curve, cut at the report end. Without a
                        // curve, sleepList keeps SleepAllInfo's default.
                        info.sleepList = curve.toSleepStages(originReport.endTime)
                    }
                    info.gotoSleepTime = originReport.gotoSleepTime
                    sleepAllInfo = info
                }
                LogUtils.iTag(tag, " 结束监测后，将上传格式的报告保存为历史数据")
                // The record is saved under the key of its start minute, replacing any record that
                // starts in the same minute. The `!!` throws when the captured session was null,
                // because no report exists then.
                saveSleepInfo(sleepAllInfo!!)
                LogUtils.iTag(tag, " 结束监测后，生成最后的报告")
                // The report is built before stopRecording, with the captured session as the apnea
                // source; its apnea rate uses the time from session start to now.
                val report = generateReport(sleepAllInfo, session)

                session?.stopRecording()
                LogUtils.iTag(tag, " 更新监测状态为已停止")
                updateMonitoringState(MonitoringState.STOPPED)
                // STOPPED is posted first, then the coroutine switches to the main thread, so the
                // caller receives the finished report there.
                withContext(Dispatchers.Main) {
                    LogUtils.iTag(tag, " 将报告填写到监测结果中，执行回调")
                    callback.invoke(MonitoringResult(true, "睡眠监测已完成", report))
                }
            }

        } catch (e: Exception) {
            LogUtils.e(tag, "停止监测失败", e)
            updateMonitoringState(MonitoringState.ERROR)
            LogUtils.iTag(tag, " 停止监测失败，异常：${e.message}")
            callback.invoke(MonitoringResult(false, "停止监测失败：${e.message}"))
        }
    }
    
    /**
     * 获取当前监测状态
     */
    fun getMonitoringState(): MonitoringState {
        // Precedence is stopped, then paused, then monitoring. After an accepted stop, isStopped
        // stays true until the next start or release.
        return when {
            isStopped -> MonitoringState.STOPPED
            isPaused -> MonitoringState.PAUSED
            isMonitoring -> MonitoringState.MONITORING
            else -> MonitoringState.IDLE
        }
    }

    /**
     * 获取指定日期键值的睡眠记录数据
     * @param dateKey 日期键值，格式为yyyy-MM-dd HH:mm
     * @param callback 查询结果回调
     */
    fun getSleepRecordByDate(dateKey: String, callback: (MonitoringResult) -> Unit) {
        LogUtils.d(tag, "获取指定日期键值的睡眠记录：$dateKey")
        
        try {
            // 查询音频数据
            val audioJson = MmkvStore.getString(dateKey)
            // The dateKey itself is the key of the audio list JSON. It is parsed here only to log
            // the record count and does not feed the result.
            if (!TextUtils.isEmpty(audioJson)) {
                val sleepAudioList = GsonUtils.fromJson(audioJson, SleepAudioList::class.java)

                LogUtils.d(tag, "找到音频数据，记录数：${sleepAudioList?.audioList?.size ?: 0}")
            }
            
            // 查询睡眠分析数据
            val sleepInfoKey = "sleep_data_" + dateKey
            // This matches the key written by saveSleepInfo only when dateKey uses the same
            // "yyyy-MM-dd HH:mm" format.
            val sleepInfoJson = MmkvStore.getString(sleepInfoKey)
            if (!TextUtils.isEmpty(sleepInfoJson)) {
                val sleepInfo = GsonUtils.fromJson(sleepInfoJson, SleepAllInfo::class.java)
                val report = generateReport(sleepInfo)
                callback.invoke(MonitoringResult(true, "睡眠记录获取成功", report))
                return
            }

             // 如果历史数据中没有，尝试从当前正在监测的数据中获取
            val sleepInfoString = MmkvStore.getString( sleepUploadKey)
            // Fallback: the current upload record is returned when its start time, formatted to
            // the minute, equals dateKey.
            if (!TextUtils.isEmpty(sleepInfoString)) {
                val sleepInfo =
                    GsonUtils.fromJson(sleepInfoString, SleepAllInfo::class.java)
                val recordDate = TimeUtils.millis2String(sleepInfo.startTimeMillis, "yyyy-MM-dd HH:mm")
                if (recordDate == dateKey) {
                    val report = generateReport(sleepInfo)
                    callback.invoke(MonitoringResult(true, "睡眠记录获取成功", report))
                    return
                }
            }
            
            callback.invoke(MonitoringResult(false, "未找到指定日期的睡眠记录"))
            
        } catch (e: Exception) {
            LogUtils.e(tag, "获取睡眠记录失败", e)
            callback.invoke(MonitoringResult(false, "获取睡眠记录失败：${e.message}"))
        }
    }
    
    /**
     * 获取当前监测报告
     */
    fun getCurrentReport(callback: (MonitoringResult) -> Unit) {
        LogUtils.d(tag, "获取当前监测报告")
        try {
            // The current record is the one stored under sleepUploadKey when monitoring started.
            val sleepInfoString = MmkvStore.getString(sleepUploadKey)
            if (TextUtils.isEmpty(sleepInfoString)) {
                callback.invoke(MonitoringResult(false, "当前没有睡眠记录"))
                return
            }
            val sleepInfo = GsonUtils.fromJson(sleepInfoString, SleepAllInfo::class.java)
            // generateReport uses the current monitoringSession as its default source for the
            // apnea figures.
            callback.invoke(MonitoringResult(true, "获取当前报告成功", generateReport(sleepInfo)))
        } catch (e: Exception) {
            LogUtils.e(tag, "获取当前报告失败", e)
            callback.invoke(MonitoringResult(false, "获取当前报告失败：${e.message}"))
        }
    }
    
    /**
     * 按日期查询历史睡眠记录
     */
    fun getHistorySleepRecordsByDate(date: String? = null, callback: (HistoryQueryResult) -> Unit) {
        LogUtils.d(tag, "按日期查询历史睡眠记录：$date")
        
        try {
            // A null or empty date returns every record. Otherwise a record's date, the
            // "yyyy-MM-dd" part of its key, must equal the argument exactly.
            val allRecords = getAllHistorySleepRecords()
            val filteredRecords = if (date.isNullOrEmpty()) {
                allRecords
            } else {
                allRecords.filter { it.date == date }
            }
            
            val sortedRecords = filteredRecords.sortedByDescending { it.startTimeMillis }
            
            // An empty match is still a successful query; only the message differs.
            callback.invoke(HistoryQueryResult(
                true,
                if (sortedRecords.isEmpty()) "未找到匹配的睡眠记录" else "查询成功",
                sortedRecords,
                sortedRecords.size
            ))
            
        } catch (e: Exception) {
            LogUtils.e(tag, "查询历史睡眠记录失败", e)
            callback.invoke(HistoryQueryResult(
                false,
                "查询失败：${e.message}"
            ))
        }
    }
    
    /**
     * 按日期查询历史睡眠记录，不给日期时返回全部
     */
    fun queryHistoryByDate(date: String? = null, callback: (HistoryQueryResult) -> Unit) {
        getHistorySleepRecordsByDate(date, callback)
    }

    /**
     * 按日期范围查询历史睡眠记录
     */
    fun getHistorySleepRecordsByDateRange(startDate: String, endDate: String, callback: (HistoryQueryResult) -> Unit) {
        LogUtils.d(tag, "按日期范围查询历史睡眠记录：$startDate 到 $endDate")
        
        try {
            val allRecords = getAllHistorySleepRecords()
            // Plain string comparison works as date comparison because "yyyy-MM-dd" is fixed-width
            // and zero-padded. Both bounds are inclusive, and the arguments must use the same
            // format.
            val filteredRecords = allRecords.filter { 
                it.date >= startDate && it.date <= endDate 
            }
            
            val sortedRecords = filteredRecords.sortedByDescending { it.startTimeMillis }
            
            callback.invoke(HistoryQueryResult(
                true,
                if (sortedRecords.isEmpty()) "未找到指定日期范围内的睡眠记录" else "查询成功",
                sortedRecords,
                sortedRecords.size
            ))
            
        } catch (e: Exception) {
            LogUtils.e(tag, "按日期范围查询历史睡眠记录失败", e)
            callback.invoke(HistoryQueryResult(
                false,
                "查询失败：${e.message}"
            ))
        }
    }
    
    /**
     * 删除指定的历史睡眠记录
     */
    fun deleteHistoryRecord(dateKey: String, callback: (MonitoringResult) -> Unit) {
        LogUtils.d(tag, "删除历史睡眠记录：$dateKey")
        
        try {
            // Removes the raw dateKey (the audio list) and the matching "sleep_data_" history
            // entry. When the store is null, both removals are skipped and the callback still
            // reports success.
            val mmkv = MmkvStore.store
            mmkv?.removeValueForKey(dateKey)
            
            // 同时删除对应的睡眠分析数据
            val analysisKey = "sleep_data_" + dateKey
            mmkv?.removeValueForKey(analysisKey)
            
            callback.invoke(MonitoringResult(true, "睡眠记录删除成功"))
            
        } catch (e: Exception) {
            LogUtils.e(tag, "删除睡眠记录失败", e)
            callback.invoke(MonitoringResult(false, "删除失败：${e.message}"))
        }
    }
    
    /**
     * 从JSON数据恢复睡眠记录
     * @param sleepDataJson JSON格式的SleepAllInfo数据
     * @param callback 恢复结果回调
     */
    fun restoreFromJson(sleepDataJson: String, callback: (MonitoringResult) -> Unit) {
        LogUtils.d(tag, "从JSON数据恢复睡眠记录")
        
        // Blank input is rejected before parsing, so it never reaches Gson.
        if (sleepDataJson.isBlank()) {
            callback.invoke(MonitoringResult(false, "JSON数据不能为空"))
            return
        }
        
        try {
            // 解析JSON数据为SleepAllInfo对象
            val sleepAllInfo = GsonUtils.fromJson(sleepDataJson, SleepAllInfo::class.java)

            // Gson returns null for the JSON literal null, which is reported here instead of
            // failing later.
            if (sleepAllInfo == null) {
                callback.invoke(MonitoringResult(false, "JSON数据格式错误，无法解析为SleepAllInfo对象"))
                return
            }
            
            // 验证数据完整性
            if (sleepAllInfo.startTimeMillis <= 0) {
                callback.invoke(MonitoringResult(false, "睡眠开始时间无效"))
                return
            }
            
            if (sleepAllInfo.endTimeMillis <= 0) {
                callback.invoke(MonitoringResult(false, "睡眠结束时间无效"))
                return
            }
            
            if (sleepAllInfo.endTimeMillis <= sleepAllInfo.startTimeMillis) {
                callback.invoke(MonitoringResult(false, "睡眠结束时间必须晚于开始时间"))
                return
            }

            // 保存为历史数据并生成报告
            saveSleepInfo(sleepAllInfo)
            // The record is saved under the key of its start minute, replacing any record with the
            // same minute. The report's apnea figures come from the current monitoringSession, not
            // from the JSON.
            callback.invoke(MonitoringResult(true, "睡眠记录恢复成功", generateReport(sleepAllInfo)))
            
        } catch (e: Exception) {
            LogUtils.e(tag, "从JSON恢复睡眠记录失败", e)
            callback.invoke(MonitoringResult(false, "恢复睡眠记录失败：${e.message}"))
        }
    }
    
    /**
     * 释放资源
     */
    fun release() {
        LogUtils.d(tag, "释放睡眠监测API资源")
        
        try {
            // Recording is stopped only while isMonitoring is true. After an accepted stop, the
            // report coroutine calls stopRecording itself. monitoringSession keeps its value.
            if (isMonitoring) {
                monitoringSession?.stopRecording()
            }
            isMonitoring = false
            isPaused = false
            isStopped = false
            
            stateListener = null
            audioEventListener = null
            stageListener = null
            switchListener = null
            
        } catch (e: Exception) {
            LogUtils.e(tag, "释放资源失败", e)
        }
    }
    
    /**
     * 注册录音监听器
     */
    private fun registerAudioRecordListener() {
        // Only onAudioDetected forwards anything. The event type is the category's ordinal, which
        // is separate from the fixed codes used by collectAudioEvents, and the time is formatted
        // with TimeUtils' default pattern.
        val audioListener = object : AudioListener {
            override fun onRecordingStarted(soundType: SoundType) {
            }

            override fun onRecordingFinished(audioRecord: AudioRecord?) {
            }

            override fun onAudioDetected(audioRecord: AudioRecord) {
                audioEventListener?.invoke(
                    AudioEvent(
                        audioRecord.category.ordinal,
                        TimeUtils.millis2String(audioRecord.recordTime),
                        audioRecord.recordTime,
                        audioRecord.filePath,
                        audioRecord.fileSize,
                        audioRecord.category.label
                    )
                )
            }
        }

        // 获取全局实例（双重检查加锁）并注册监听器
        var sessionHolder = SessionHolder.instance
        // The second check inside the lock makes a thread that waited for the lock reuse the
        // holder another thread just created instead of creating a second one.
        if (sessionHolder == null) {
            synchronized(SessionHolder.lock) {
                sessionHolder = SessionHolder.instance
                if (sessionHolder == null) {
                    sessionHolder = SessionHolder()
                    SessionHolder.instance = sessionHolder
                }
            }
        }
        // Each call adds another listener to the shared entries, so every start in the same
        // process adds one more. The same listener is also set as the session's callback.
        sessionHolder!!.entries.add(audioListener)
        monitoringSession?.callback = audioListener
    }
    
    /**
     * 恢复或创建睡眠信息
     */
    private fun restoreOrCreateSleepInfo(restoreMode: Boolean) {
        // A stored record is restored only when restoreMode is true and the stored value is
        // non-empty; otherwise a new record is created. In restore mode the stored value is not
        // rewritten.
        if (restoreMode) {
            val sleepInfoString = MmkvStore.getString( sleepUploadKey)
            if (!TextUtils.isEmpty(sleepInfoString)) {
                lastSleepInfo = GsonUtils.fromJson(sleepInfoString, SleepAllInfo::class.java)
                return
            }
        }
        
        // 创建新的睡眠信息
        val now = System.currentTimeMillis()
        val currentTime = TimeUtils.millis2String(now, "yyyy-MM-dd HH:mm:ss")
        
        // A new record starts with start and end set to now and a score of 0. It is stored at
        // once, so getCurrentReport and a later restore find it while monitoring runs.
        val sleepAllInfo = SleepAllInfo().apply {
            score = 0
            startTimeMillis = now
            startTime = currentTime
            endTimeMillis = now
            endTime = currentTime
        }
        
        lastSleepInfo = sleepAllInfo
        MmkvStore.putValue( sleepUploadKey, GsonUtils.toJson(sleepAllInfo))
        uploadDirty = false
    }
    
    /**
     * 保存睡眠信息到历史数据
     */
    private fun saveSleepInfo(sleepAllInfo: SleepAllInfo) {
        try {
            // The key has minute precision, so records starting in the same minute share one key.
            // Errors are logged and not rethrown, so callers continue as if the save succeeded.
            val timeKey = TimeUtils.millis2String(sleepAllInfo.startTimeMillis, "yyyy-MM-dd HH:mm")
            val historyKey = "sleep_data_$timeKey"
            val jsonData = GsonUtils.toJson(sleepAllInfo)
            MmkvStore.putValue(historyKey, jsonData)
            
            LogUtils.d(tag, "睡眠记录已保存到历史数据，键值：$historyKey")
        } catch (e: Exception) {
            LogUtils.e(tag, "保存睡眠记录到历史数据失败", e)
        }
    }
    
    /**
     * 生成睡眠报告
     */
    fun generateReport(sleepAllInfo: SleepAllInfo, recorder: SleepRecorder? = monitoringSession): SleepReport {
        // The duration comes from the record's stored millis, not from the recorder. A record just
        // created by restoreOrCreateSleepInfo has start equal to end and gives 0.
        val totalSleepDuration = sleepAllInfo.endTimeMillis - sleepAllInfo.startTimeMillis
        
        // 收集所有音频事件
        val audioEvents = mutableListOf<AudioEvent>()
        LogUtils.iTag(tag, "生成睡眠报告数据：收集所有音频事件")
        // Events are appended by category (dream, snore, grind teeth, cough) rather than sorted by
        // time. Null lists are skipped, and apnea, environment and featured lists are not
        // included.
        collectAudioEvents(sleepAllInfo, audioEvents)
        LogUtils.iTag(tag, "生成睡眠报告数据：计算睡眠质量数据")
        val sleepQuality = SleepQuality(0L, 0L, 0, 0f, 0L, 0L, 0f)
        LogUtils.iTag(tag, "生成睡眠报告数据：计算睡眠周期统计")
        val stageStatistics = buildStageStatistics(sleepAllInfo, totalSleepDuration)
        LogUtils.iTag(tag, "生成睡眠报告数据：计算睡眠障碍统计")
        val sleepDisorders = buildSleepDisorders(sleepAllInfo, totalSleepDuration, recorder)
        return SleepReport(
            sleepAllInfo,
            totalSleepDuration,
            sleepAllInfo.score,
            sleepAllInfo.sleepList,
            audioEvents,
            sleepQuality,
            stageStatistics,
            sleepDisorders
        )
    }
    
    /**
     * 收集音频事件
     */
    private fun collectAudioEvents(sleepAllInfo: SleepAllInfo, audioEvents: MutableList<AudioEvent>) {
        // 收集梦话事件
        sleepAllInfo.dreamAudioList?.forEach { audio ->
            audioEvents.add(toAudioEvent(audio, 1))
        }
        
        // 收集鼾声事件
        sleepAllInfo.snoreAudioList?.forEach { audio ->
            audioEvents.add(toAudioEvent(audio, 2))
        }
        
        // 收集磨牙事件
        sleepAllInfo.grindTeethAudioList?.forEach { audio ->
            audioEvents.add(toAudioEvent(audio, 3))
        }
        
        // 收集咳嗽事件
        sleepAllInfo.coughAudioList?.forEach { audio ->
            audioEvents.add(toAudioEvent(audio, 4))
        }
    }
    
    /**
     * 转换为音频事件
     */
    private fun toAudioEvent(audio: SleepAudio, type: Int): AudioEvent {
        // Pairs the numeric code with its label from getAudioTypeName and copies the time text,
        // millis, path and length from the stored audio.
        return AudioEvent(
            type,
            audio.time,
            audio.timeMillis,
            audio.audioPath,
            audio.length,
            getAudioTypeName(type)
        )
    }
    
    /**
     * 获取音频类型名称
     */
    private fun getAudioTypeName(type: Int): String {
        // collectAudioEvents uses codes 1..4. Apnea is 10001, so a code of 10, like any other
        // unlisted code, maps to "未知声音".
        return when (type) {
            1 -> "梦话"
            2 -> "鼾声"
            3 -> "磨牙"
            4 -> "咳嗽"
            5 -> "动物声"
            6 -> "猫叫"
            7 -> "狗叫"
            8 -> "鸟叫"
            9 -> "婴儿哭声"
            10001 -> "呼吸暂停"
            11 -> "移动"
            12 -> "呼吸声"
            13 -> "汽车喇叭"
            14 -> "抽鼻子"
            15 -> "哼唧声"
            16 -> "喷嚏"
            else -> "未知声音"
        }
    }
    
    /**
     * 构建睡眠阶段统计
     */
    private fun buildStageStatistics(sleepAllInfo: SleepAllInfo, totalDuration: Long): StageStatistics {
        return StageStatistics(0L, 0L, 0L, 0L, 0f, 0f, 0f, 0f)
    }
    
    /**
     * 构建睡眠障碍统计
     */
    private fun buildSleepDisorders(sleepAllInfo: SleepAllInfo, totalDuration: Long, recorder: SleepRecorder?): SleepDisorders {
        // The move frequency is moves per recorded hour. Example: 12 moves over 8 h give 1.5. A
        // duration of zero or less gives 0.
        val moveCount = sleepAllInfo.moveSoundNum
        val totalHours = totalDuration / 3.6E06
        var maxApneaDuration = 0f
        val averageMoveFrequency = if (totalHours > 0.0) {
            (moveCount / totalHours).toFloat()
        } else 0f
        
        // 各类声音事件数量
        val dreamEventCount = sleepAllInfo.dreamAudioList?.size ?: 0
        val grindTeethEventCount = sleepAllInfo.grindTeethAudioList?.size ?: 0
        val coughEventCount = sleepAllInfo.coughAudioList?.size ?: 0
        
        // 获取呼吸暂停统计数据
        val apneaStats = recorder?.let { session ->
            val apneaDetector = session.apneaDetector
            // These figures come from the given session (by default the current one) and the clock,
            // not from sleepAllInfo. A report for a stored record therefore shows whichever session
            // is set now, and zeros when none is set.
            if (apneaDetector != null && session.sessionStartTime > 0L) {
                // Hours from the session start to now, as a float. Example: 3 events over 6 h give
                // 0.5 per hour.
                val totalMonitoringTime = (System.currentTimeMillis() - session.sessionStartTime) / 3.6E06f // 转换为小时
                // The average and maximum are taken over the detector's event durations in
                // seconds. With no events, both stay 0.
                val durations = apneaDetector.apneaEvents.map { it.durationSeconds }
                val count = durations.size
                val hourlyAverage = if (totalMonitoringTime > 0f) count / totalMonitoringTime else 0f
                val averageDuration = if (!durations.isEmpty()) durations.average().toFloat() else 0f
                if (!durations.isEmpty()) {
                    val longest = durations.maxOrNull()
                    if (longest != null) {
                        maxApneaDuration = longest
                    }
                }
                ApneaStatistics(count, hourlyAverage, hourlyAverage, averageDuration, maxApneaDuration)
            } else {
                ApneaStatistics(0, 0f, 0f, 0f, 0f)
            }
        } ?: ApneaStatistics(0, 0f, 0f, 0f, 0f)
        
        return SleepDisorders(
            moveCount,
            averageMoveFrequency,
            dreamEventCount,
            grindTeethEventCount,
            coughEventCount,
            apneaStats.apneaHypopneaCount,
            apneaStats.hourlyAverage,
            apneaStats.sleepAverage,
            apneaStats.maxDurationSeconds,
            apneaStats.durationVariance
        )
    }
    
    /**
     * 从历史数据中获取所有历史睡眠记录
     */
    private fun getAllHistorySleepRecords(): List<HistorySleepRecord> {
        val historyRecords = mutableListOf<HistorySleepRecord>()
        
        try {
            val mmkv = MmkvStore.store
            // When the store is null, the key array is empty and the method returns an empty list.
            val allKeys = mmkv?.allKeys() ?: emptyArray()
            
            // 只处理历史数据，忽略音频数据键
            val historyKeys = allKeys.filter { 
                // Only keys that are exactly "sleep_data_" followed by "yyyy-MM-dd HH:mm" pass.
                // The audio keys stored under the bare date key are excluded.
                it.matches(Regex("^sleep_data_\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}$"))
            }
            
            historyKeys.forEach { key ->
                try {
                    val jsonData = MmkvStore.getString(key)

                    // Keys with an empty value are skipped here, before parsing.
                    if (TextUtils.isEmpty(jsonData)) return@forEach
                    
                    val sleepAllInfo = if (!TextUtils.isEmpty(jsonData)) {
                        // 解析完整数据
                        GsonUtils.fromJson(jsonData, SleepAllInfo::class.java)
                    } else {
                        // 数据为空时创建基本SleepAllInfo对象
                        createBasicSleepInfo(key)
                    }
                    
                    if (sleepAllInfo != null) {
                        // "sleep_data_" is 11 characters long, so indices 11..21 pick out the
                        // "yyyy-MM-dd" part used as the record's date.
                        val timeStr = key.substring(11, 21) // 提取日期

                        // The start text falls back to the key and the end text to an empty
                        // string. The duration is the end millis minus the start millis.
                        historyRecords.add(HistorySleepRecord(
                            key,
                            timeStr,
                            sleepAllInfo.startTime ?: key,
                            sleepAllInfo.endTime ?: "",
                            sleepAllInfo.startTimeMillis,
                            sleepAllInfo.endTimeMillis,
                            sleepAllInfo.endTimeMillis - sleepAllInfo.startTimeMillis,
                            sleepAllInfo.score,
                            sleepAllInfo
                        ))

                    }
                } catch (e: Exception) {
                    // A record that fails to parse is logged and skipped; the remaining keys are
                    // still processed.
                    LogUtils.w(tag, "解析睡眠记录失败，键值：$key", e)
                }
            }
            
        } catch (e: Exception) {
            LogUtils.e(tag, "获取所有历史睡眠记录失败", e)
        }
        
        // The records are sorted by start millis, newest first.
        return historyRecords.sortedByDescending { it.startTimeMillis }
    }
    
    /**
     * 创建基本的睡眠信息对象
     */
    private fun createBasicSleepInfo(timeStr: String): SleepAllInfo? {
        return try {
            // Parses a "yyyy-MM-dd HH:mm" string. The end is set 28,800,000 ms (8 h) later, and
            // any parse failure returns null.
            val startTimeMillis = TimeUtils.string2Millis(timeStr,"yyyy-MM-dd HH:mm")
            val endTimeMillis = startTimeMillis + 28800000L
            
            SleepAllInfo().apply {
                this.startTimeMillis = startTimeMillis
                this.endTimeMillis = endTimeMillis
                this.startTime = timeStr
                this.endTime = TimeUtils.millis2String(endTimeMillis,"yyyy-MM-dd HH:mm:ss")
                this.score = 0
            }
        } catch (e: Exception) {
            LogUtils.e(tag, "创建基本SleepAllInfo失败", e)
            null
        }
    }
    
    /**
     * 更新监测状态并在主线程通知
     */
    private fun updateMonitoringState(state: MonitoringState) {
        LogUtils.d(tag, "监测状态变更：$state")
        // Each call launches a new main-thread coroutine, so the listener runs after this method
        // returns. stateListener is read when the coroutine runs, so a listener cleared by release
        // before then is not called.
        CoroutineScope(Dispatchers.Main).launch {
            stateListener?.invoke(state)
        }
    }

    /**
     * 获取当前监测会话
     * @return 当前监测会话，如果不存在则返回null
     */
    fun getMonitoringSession(): SleepRecorder? {
        return monitoringSession
    }
    
}
