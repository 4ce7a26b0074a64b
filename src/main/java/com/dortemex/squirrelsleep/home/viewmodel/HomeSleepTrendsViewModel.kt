/*
 * Home screen sleep state holder that starts and stops monitoring through
 * HomeSleepMonitorRepository and keeps the night currently on display in sleepInfoState. Every
 * history lookup goes through queryHistory, which keeps one record per shifted day and mirrors the
 * result into historyState. The next, previous, calendar and latest-record actions each re-query
 * that list and swap the shown SleepAllInfo. Monitoring results arrive through monitoringCallback,
 * which updates the loading, stopped and sleeping flags. When a SleepReport arrives, it stores the
 * report, uploads it and shows it. addCallback and removeCallback attach and detach that callback
 * from the repository.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.isSameDay
import com.dortemex.squirrelsleep.core.ext.toIndex
import com.dortemex.squirrelsleep.core.network.config_moshi.listType
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.core.util.XzPref
import com.dortemex.squirrelsleep.home.model.GetUserInfoResponse
import com.dortemex.squirrelsleep.home.repository.HomeSleepMonitorRepository
import com.dortemex.squirrelsleep.home.repository.UploadFileRepository
import com.dortemex.squirrelsleep.home.util.sampleHistoryJson
import com.dortemex.squirrelsleep.home.util.sampleRecordJson
import com.squareup.moshi.JsonAdapter
import com.sz.sleep.api.entity.AudioEvent
import com.sz.sleep.api.entity.HistoryQueryResult
import com.sz.sleep.api.entity.HistorySleepRecord
import com.sz.sleep.api.entity.MonitoringResult
import com.sz.sleep.api.entity.SleepReport
import com.sz.sleep.api.entity.upload.SleepAllInfo
import com.sz.sleep.api.entity.upload.SleepStage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.filter

@HiltViewModel
class HomeSleepTrendsViewModel @Inject constructor(
    private val homeSleepMonitorRepository: HomeSleepMonitorRepository,
    private val uploadFileRepository: UploadFileRepository,
) : BaseViewModel() {

    @Volatile
    private var report: SleepReport? = null
    /**
     * Posts a pair of the requested limit and the trimmed result, so an observer can tell which
     * request produced it.
     */
    private val mutableHistory = MutableLiveData<Pair<Int, HistoryQueryResult>>()
    val historyLiveData: LiveData<Pair<Int, HistoryQueryResult>> = mutableHistory
    /**
     * Replaced on every queryHistory call, including those made by navigation, not only by
     * getAllHistorySleepRecords.
     */
    val historyState = MutableStateFlow(HistoryQueryResult(false, ""))
    private val sleepInfoState = MutableStateFlow<SleepAllInfo?>(null)
    /**
     * Stays null until combineLiveData is called.
     */
    var combinedFlow: Flow<Pair<Int, SleepAllInfo?>>? = null

    val sleepInfoFlow:StateFlow<SleepAllInfo?> = sleepInfoState

    /**
     * Set true when a failed result's message contains one of the matched substrings, and reset to
     * false on a successful start or on logout.
     */
    var loadingState = MutableStateFlow(false)

    /**
     * Becomes true once a SleepReport arrives through monitoringCallback; logout and a successful
     * start reset it.
     */
    var stoppedState = MutableStateFlow(false)
    private val sleepingState = MutableStateFlow(false)
    val sleepingFlow:StateFlow<Boolean> = sleepingState

    private val volumeState = MutableStateFlow(0)
    // The filtered flow is never collected; the raw volume state is exposed.
    val sleepSound:StateFlow<Int> = volumeState.also {
        var drop = 0
        it.filter { drop++ % 16 != 0 }
    }

    init {
        // Asks for the newest seven days for the trend view, then shows the newest record in the
        // detail state.
        getAllHistorySleepRecords(7)
        loadLatestRecord()
    }

    // Day index of a timestamp shifted back by six hours.
    private fun Long.toDayIndex(): Int {
        // SIX_HOURS_MILLIS is an Int, but subtracting it from a Long gives a Long. Every same-day
        // comparison between records uses this shifted value, so a night that starts just after
        // the day boundary groups with the previous index.
        return (this - SIX_HOURS_MILLIS).toIndex()
    }

    private fun loadLatestRecord() {
        launch {
            // Records come back oldest first, so reversing and taking the first gives the newest.
            // An empty history or a thrown error leaves null here.
            sleepInfoState.value = runCatching {
                queryHistory()
                    .records
                    .reversed()
                    .firstOrNull()
            }
                 .getOrNull()?.sleepAllInfo
        }
    }

    // Keeps the longest record of each day, ordered by start time.
    private suspend fun queryHistory(): HistoryQueryResult {
        val result = homeSleepMonitorRepository.getAllHistorySleepRecords()
        val list = result.records
            .sortedBy { it.startTimeMillis }
        // An empty list skips grouping and passes result.records through unchanged.
        val distinctList = if (list.isEmpty())
            result.records
        else {
            mutableListOf<HistorySleepRecord>().apply {
                // The first element is compared with itself on the first pass. Because b >= a, it
                // simply replaces itself there.
                var last =list.first()
                list.forEach {
                    // The list is sorted by startTimeMillis, so entries with the same day index
                    // are adjacent and one pass groups them.
                    if (last.startTimeMillis.toDayIndex()==it.startTimeMillis.toDayIndex()){
                        val a = last.endTimeMillis-last.startTimeMillis
                        val b =it.endTimeMillis-it.startTimeMillis
                        // Example: two records share a day index and last 6 h and 2 h, so the 6 h
                        // record survives. On equal lengths the later-starting record wins.
                        if (b >= a){
                            last = it
                        }
                    }else {
                        add(last)
                        last=it
                    }
                }
                // The group still open when the loop ends has not been added yet, so it is added
                // here.
                add(last)
            }
        }
        val queryHistoryResult =HistoryQueryResult(
            result.success,
           result.message,
            distinctList,
            distinctList.size

        )
        historyState.value = queryHistoryResult
       return queryHistoryResult
    }

    fun logout() {
        // An empty callback is passed, so a result from this stop never reaches monitoringCallback
        // and does not set report again.
        homeSleepMonitorRepository.stopSleep { }
        sleepInfoState.value = null
        report = null
        loadingState.value = false
        stoppedState.value = false
        loadLatestRecord()
    }

    fun nextReport() {
        // Navigation is relative to the shown record, so it does nothing when no record is shown.
        if (sleepInfoState.value == null) {
            return
        }
        launch {
            val historyResult = queryHistory()
            // On the reversed (newest-first) list, the entry before the match is the next newer
            // night. Example: days D1, D2, D3 with D2 shown gives [D3, D2, D1], index 1, so D3 is
            // shown. An index of 0 (newest) or -1 (not found) gives null and a toast.
            val indexOfFirst = historyResult.records
                .reversed()
                .let {
                    val indexOfFirst = it.indexOfFirst {
                        sleepInfoState.value!!.startTimeMillis.toDayIndex() == it.startTimeMillis
                            .toDayIndex()
                    }
                    if (indexOfFirst <= 0) null else it[indexOfFirst-1]
                }

            if (indexOfFirst != null) {
                val find = indexOfFirst
                sleepInfoState.value = find.sleepAllInfo
            } else {
                ToastUtils.showShort("没有更多了")
            }
        }
    }

    fun addCallback() {
        homeSleepMonitorRepository.setOnStartResultListener(monitoringCallback)

    }

    fun prevReport() {
        if (sleepInfoState.value == null) {
            return
        }

        launch {
            val historyResult = queryHistory()
            // The list is not reversed here, so the entry before the match is the next older
            // night. Example: with D2 shown in [D1, D2, D3], D1 is picked; with D1 shown there is
            // nothing earlier.
            val indexOfFirst = historyResult.records
                .let {
                    val indexOfFirst = it.indexOfFirst {
                        sleepInfoState.value!!.startTimeMillis.toDayIndex() == it.startTimeMillis
                            .toDayIndex()
                    }
                    if (indexOfFirst <= 0) null else it[indexOfFirst-1]
                }

            if (indexOfFirst != null) {
                val find = indexOfFirst
                sleepInfoState.value= find.sleepAllInfo
            } else {
                ToastUtils.showShort("没有更多了")
            }
        }
    }

    fun restoreReport() {
        // report is only set when a SleepReport arrives through monitoringCallback. Without one,
        // the newest stored record is reloaded instead.
        report?.let {
            sleepInfoState.value = it.sleepAllInfo
        }
        if (report == null) {
            loadLatestRecord()
        }

    }

    fun removeCallback() {
        // Replaces the listener with a no-op rather than clearing it, so results arriving later
        // are dropped.
        homeSleepMonitorRepository.setOnStartResultListener { }
    }

    fun setOnAudioDetectedListener(listener: (AudioEvent) -> Unit) {
        homeSleepMonitorRepository.setOnAudioDetectedListener { listener(it) }
    }

    fun setOnSleepStageChangedListener(listener: (List<SleepStage>) -> Unit) {
        homeSleepMonitorRepository.setOnSleepStageChangedListener { listener(it) }
    }

    fun setOnVolumeChangedListener(listener: (Int, Boolean) -> Unit) {
        homeSleepMonitorRepository.setOnVolumeChangedListener { volume, setVolume ->
            listener(
                volume,
                setVolume
            )
        }
    }

    fun startSleep() {
        // The result first goes through monitoringCallback for its logging and flag handling. Only
        // a success then moves the flags into the sleeping state.
        homeSleepMonitorRepository.startSleep { result ->
            monitoringCallback(result)
            if (result.success) {
                loadingState.value = false
                stoppedState.value = false
                sleepingState.value = true
            }
        }

        setOnVolumeChangedListener { volume: Int, setVolume: Boolean ->
            launch {
                // Volume updates are written on the main dispatcher before reaching volumeState,
                // which sleepSound exposes.
                withContext(Dispatchers.Main){
                    volumeState.value = volume
                }

            }
        }
    }

    fun stopSleep() {
        // Unlike logout, monitoringCallback is passed here, so the stop result can carry the
        // finished SleepReport that is then stored, shown and uploaded.
        homeSleepMonitorRepository.stopSleep(monitoringCallback)
        sleepingState.value = false
    }

    // Uploads a finished night's report: the whole report as a text file, its summary and start time.
    fun uploadReport(thisReport: SleepReport?) = launch {
        // A null report ends the coroutine before any upload.
        val report = thisReport ?: return@launch
        uploadFileRepository.uploadSleepReport(
            GsonUtils.toJson(report).toByteArray(),
            GsonUtils.toJson(report.sleepAllInfo),
            report.sleepAllInfo.startTimeMillis
        ).collect { LogUtils.d("uploadSleepReport", it) }
    }

    val monitoringCallback: (MonitoringResult) -> Unit = btCallback@{ it: MonitoringResult ->
            if (it.success){
                LogUtils.e("it.success" + it.runCatching { message }.getOrDefault(""))
            }else {
                // The message is matched against fixed substrings in order, and the first match
                // decides. Only the first branch clears sleepingState, and only the third raises
                // loadingState.
                if (it.message.contains("权限")) {
                    sleepingState.value = false
                } else if (it.message.contains("已在进行")) {
                    LogUtils.e("已在进行" + it.message)
                } else if (it.message.contains("不足30分钟")) {
                    LogUtils.e("不足30分钟" + it.message)
                    loadingState.value = true
                } else {
                    LogUtils.eTag("Sleep", "启动失败: ${it.message}")

                }
            }

            // Without data nothing below runs, and report and the info state keep their values.
            if (it.data == null) {
                LogUtils.e("it.data == null" + it.runCatching { message }.getOrDefault(""))
                return@btCallback
            }else if (it.data is SleepAllInfo) {
                LogUtils.e(
                    "it.data is SleepAllInfo" + it.runCatching { message }.getOrDefault("") +
                        it.runCatching { moshi.adapter(Any::class.java).toJson(data) }.getOrDefault("")
                )
            } else if (it.data is SleepReport) {
                LogUtils.e("it.data is SleepReport" + it.runCatching { message }.getOrDefault(""))
                // The data is stored, shown, uploaded, and then keyed in preferences by its start
                // time.
                val sleepRe = it.data as SleepReport
                report = sleepRe
                stoppedState.value = true
                uploadReport(report)
                sleepInfoState.value = sleepRe.sleepAllInfo
                val key = "sleep_record_"+ report?.sleepAllInfo?.startTime
                // The value saved under the key is the current user id, or -1 when no user data is
                // loaded.
                XzPref.get().putLong(key, UserConstants.userData?.userId?:-1)
            }
        }

    fun calendarSelected(calendarDate: Long) {
        launch {
            val historyResult = queryHistory()

            // The newest-first list is searched, so when several records fall on the selected
            // local day the newest of them is shown. No match shows the same toast as the
            // navigation actions.
            val indexOfFirst = historyResult.records
                .reversed()
                .let {
                    val indexOfFirst = it.indexOfFirst {
                        // The calendar marks each record on the local day of its start shifted
                        // back six hours; the selected date is that local day.
                        calendarDate.isSameDay(it.startTimeMillis - SIX_HOURS_MILLIS)
                    }
                    if (indexOfFirst == -1) null else it[indexOfFirst]
                }
            if (indexOfFirst != null) {
                val find = indexOfFirst
                sleepInfoState.value = find.sleepAllInfo
            } else {
                ToastUtils.showShort("没有更多了")
            }
        }


    }

    /**
     * Each time either flow emits after both have a value, this emits the pair of the age read
     * from the user info and the shown SleepAllInfo.
     */
    fun combineLiveData(liveData: StateFlow<GetUserInfoResponse>) {
        combinedFlow =
            sleepInfoFlow.combineTransform(liveData) { value1, value2 ->
                emit(value2.fetchAgeFromData() to value1)
            }
    }

    fun toSleepReport(sleepAllInfo: SleepAllInfo): SleepReport {
       return  homeSleepMonitorRepository.buildSleepReport(sleepAllInfo)
    }

    /**
     * A limit of zero or less means no cap. Example: with 10 records and limit 7, the newest 7 are
     * posted with count 7.
     */
    fun getAllHistorySleepRecords(limit:Int = -1) {
        launch {
            // A failed query posts nothing; the error is swallowed here.
            runCatching {
                queryHistory().also {
                    val list = it.records
                        .reversed()
                    // postValue is used because this can run off the main thread.
                    mutableHistory.postValue(limit to if (limit > 0 && list.size > limit)
                        HistoryQueryResult(it.success, it.message, list.subList(0, limit), limit)
                    else
                        HistoryQueryResult(it.success, it.message, list, list.size))
                }
            }
        }
    }

    fun loadSampleRecord():HistorySleepRecord?{
        val jsonStr = sampleRecordJson()
        return moshi.adapter(HistorySleepRecord::class.java).fromJson(jsonStr)
    }

    fun loadSampleHistory():HistoryQueryResult{
        val jsonStr = sampleHistoryJson()
        val parameterized: JsonAdapter<List<HistorySleepRecord>> =
            moshi.adapter(listType(HistorySleepRecord::class.java))
        val historyList = parameterized.fromJson(jsonStr)
        // Parsed JSON that yields null turns into a failed, empty result instead of a null return.
        return historyList?.let { HistoryQueryResult(true, "", it, it.size) } ?: HistoryQueryResult(false, "", emptyList(), 0)
    }

    companion object {
        /**
         * 6 × 60 × 60 × 1000 = 21,600,000 ms.
         */
        const val SIX_HOURS_MILLIS = 21_600_000
    }
}
