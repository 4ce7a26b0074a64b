/*
 * Home-screen state holder that keeps the selected tab, the sleep-tab index, the home audio page,
 * the help-sleep audio effects and the VIP expiry timestamp. Construction starts one VIP fetch.
 * Audio data loads lazily: the update methods keep the first non-null value and fall back to
 * loadPageIfMissing, which calls loadAudioPageData only while the matching LiveData is empty.
 * Boolean UI flows are derived from the tab and index state flows. Each launched job is passed to
 * registerJob.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.ext.registerJob
import com.dortemex.squirrelsleep.core.ext.retryWithTimeUp
import com.dortemex.squirrelsleep.home.model.AudioConfig
import com.dortemex.squirrelsleep.home.model.AudioPageData
import com.dortemex.squirrelsleep.home.model.ChildGroup
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import com.dortemex.squirrelsleep.home.model.GetVipExpiredTimeStampResponse
import com.dortemex.squirrelsleep.home.repository.AudioPageRepository
import com.dortemex.squirrelsleep.home.repository.PayRepository
import com.dortemex.squirrelsleep.home.service.AudioPage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val audioPageRepository: AudioPageRepository,
    private val payRepository: PayRepository,
) : BaseViewModel() {
    // Placeholder value until the first response arrives
    val vipExpiredTimeStampFlow = MutableStateFlow(GetVipExpiredTimeStampResponse(-1L, -1L, -2, -1L))

    private val _tabStateFlow = MutableStateFlow(HomeTabSelected.HOME)
    val tabStateFlow: StateFlow<HomeTabSelected> = _tabStateFlow

    private val _timestampLive = MutableLiveData<Long>()
    val timestampLive: LiveData<Long> = _timestampLive

    internal val _audioPageDataLive = MutableLiveData<AudioPageData>()
    val audioPageDataLive: LiveData<AudioPageData> = _audioPageDataLive

    internal val _audioEffectLive = MutableLiveData<GetAudioEffectResponse>()
    val audioEffectLive: LiveData<GetAudioEffectResponse> = _audioEffectLive

    private val _selectedIndexFlow = MutableStateFlow(0)
    val selectedIndexFlow: StateFlow<Int> = _selectedIndexFlow

    var combinedFlow: Flow<Boolean>? = null

    /**
     * Emits true only while the HOME tab is selected, and re-evaluates on every tab change.
     */
    val specialFlow: Flow<Boolean> = tabStateFlow.map { it == HomeTabSelected.HOME }

    // Hides the bottom bar only when the sleep tab shows index 1
    val bottomBarFlow: Flow<Boolean> = combineTransform(
        selectedIndexFlow,
        tabStateFlow,
    ) { selectedIndex, tabStateSelected ->
        emit(!(selectedIndex == 1 && tabStateSelected == HomeTabSelected.SLEEP))
    }

    val countdownLiveData = MutableLiveData<Long>()

    init {
        // Passes true, which reaches the repository as isRetry on the first fetch.
        retryGetVipExpiredTimeStamp(true)
    }

    /**
     * Runs the suspend fetch in a new coroutine so callers don't suspend; the default is false.
     */
    fun retryGetVipExpiredTimeStamp(mustRefresh: Boolean = false) {
        launch {
            getVipExpiredTimeStamp(mustRefresh)
        }.registerJob()
    }

    fun setTimestamp(value: Long) {
        // runCatching swallows exceptions from setValue, such as the one LiveData throws when it
        // is called off the main thread, so the value is then simply not set.
        runCatching {
            _timestampLive.value = value
        }
    }

    fun setTabState(tabState: HomeTabSelected) {
        _tabStateFlow.value = tabState
    }

    fun setSelectedIndex(index: Int) {
        _selectedIndexFlow.value = index
    }

    fun updateAudioEffect(data: GetAudioEffectResponse?) {
        // Only the first non-null value is kept, and later ones are ignored. A null argument
        // starts a network load instead, and only if nothing is stored yet.
        data?.let {
            if (_audioEffectLive.value == null)
                _audioEffectLive.value = it
        } ?: run {
            loadPageIfMissing(AudioPage.HELP_SLEEP)
        }
    }

    fun updateAudioPageData(data: AudioPageData?) {
        // Same rule as updateAudioEffect: first non-null value wins, and null triggers a HOME_PAGE
        // load only while the data is missing.
        data?.let {
            if (_audioPageDataLive.value == null)
                _audioPageDataLive.value = it
        } ?: run {
            loadPageIfMissing(AudioPage.HOME_PAGE)
        }
    }


    fun loadPageIfMissing(targetPage: AudioPage) {
        // Used as a value without else, so this when covers every AudioPage case.
        val isMissing = when (targetPage) {
            AudioPage.HOME_PAGE -> _audioPageDataLive.value == null
            AudioPage.HELP_SLEEP -> _audioEffectLive.value == null
        }
        if (isMissing) {
            loadAudioPageData(targetPage)
        }
    }

    /**
     * 方法一
     * 观察音频播放状态
     * 监听 tabStateFlow 和 soundMusicPlayState 的变化
     * 通过 combineTransform 进行组合
     */
    fun observeSoundMusicPlayState(
        soundMusicPlayState: StateFlow<AudioConfig?>
    ) {
        runBlocking {
            // combinedFlow stays null until this runs. It emits true while SLEEP is selected and
            // emits again on every play-state change, even though that value is ignored.
            combinedFlow = combineTransform(
                tabStateFlow,
                soundMusicPlayState
            ) { tabSelected, _ ->
                emit(tabSelected == HomeTabSelected.SLEEP)
            }
        }
    }

    /**
     * Returns the first child group whose findChildAudioGroup finds the index. It returns null
     * when effect data isn't loaded or nothing matches. When indexes is given, the nested search
     * gets the same list first, then this group's position is appended.
     */
    fun findChildGroup(
        index: Long,
        indexes: MutableList<Int>? = null
    ): ChildGroup? {
        return audioEffectLive.value?.childGroupList?.firstOrNull {
            it.findChildAudioGroup(index, indexes) != null
        }?.also {
            indexes?.add(audioEffectLive.value!!.childGroupList.indexOf(it))
        }
    }

    fun loadAudioPageData(targetPage: AudioPage) {
        // Unlike the update methods, a successful response here always overwrites the stored
        // value. handleBaseResponse comes from the BaseResponseResult scope opened by with.
        when (targetPage) {
            AudioPage.HOME_PAGE -> {
                launch {
                    with(BaseResponseResult) {
                        handleBaseResponse(audioPageRepository.getAudioPageData(targetPage).retryWithTimeUp()) {
                            _audioPageDataLive.value = it
                        }
                    }
                }.registerJob()
            }

            AudioPage.HELP_SLEEP -> {
                launch {
                    with(BaseResponseResult) {
                        handleBaseResponse(audioPageRepository.getAllHelpAsleepTabs().retryWithTimeUp()) {
                            _audioEffectLive.value = it
                        }
                    }
                }.registerJob()
            }
        }
    }

    /**
     * Suspends until the repository flow finishes collecting. onResult gets the value on both the
     * success and the fallback path.
     */
    suspend fun getVipExpiredTimeStamp(
        isRetry: Boolean = false,
        onResult: (value: GetVipExpiredTimeStampResponse) -> Unit = { }
    ) {
        // The collector updates the flow and UserConstants.isEnabled (which lets VIP tracks play)
        // before onResult runs, so the callback already sees the new value.
        payRepository.getVipExpiredTimeStamp(isRetry).retryWithTimeUp()
            .collect(VipExpiredTimeStampCollector(this, onSuccess = { onResult(it) }, onFallback = { onResult(it) }))
    }

    // 开始轮询 VIP 过期时间戳
    fun loopGetVipExpiredTimeStamp(interval: Int, delay: Long = 1000L) {
        launch {
            // interval is a repeat count, not a time. For example, interval 3 with a delay of 1000
            // gives three refreshes, each after a 1 s wait plus the previous fetch's duration,
            // because every fetch completes before the next delay starts.
            repeat(interval) {
                kotlinx.coroutines.delay(delay)
                getVipExpiredTimeStamp(true)
            }
        }.registerJob()
    }

}
