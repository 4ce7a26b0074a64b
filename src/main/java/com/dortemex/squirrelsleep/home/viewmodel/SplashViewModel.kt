/*
 * Drives start-up loading. onSplashAgreementPrivacyInit first collects the user request to
 * completion, then starts the push-token, first-start, config and banner requests alongside one
 * another, and finally zips the home audio page with the help-asleep effects. Each step's work is
 * done by a small action, collector or listener class that is given this view model. Start-up
 * results are kept in its public StateFlow and LiveData holders.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.BaseViewModel
import com.dortemex.squirrelsleep.core.ext.JPushRegisterID
import com.dortemex.squirrelsleep.core.ext.MMKVBooleanDelegate
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import com.dortemex.squirrelsleep.home.model.AudioPageData
import com.dortemex.squirrelsleep.home.model.BannerResponse
import com.dortemex.squirrelsleep.home.model.GetAudioEffectResponse
import com.dortemex.squirrelsleep.home.model.InitAppConfigResponse
import com.dortemex.squirrelsleep.home.repository.AppConfigRepository
import com.dortemex.squirrelsleep.home.repository.AudioPageRepository
import com.dortemex.squirrelsleep.home.repository.CollectionRepository
import com.dortemex.squirrelsleep.home.repository.SplashRepository
import com.dortemex.squirrelsleep.home.service.AudioPage
import com.sz.sleep.api.SleepMonitorApi
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The start-up state, shared by the splash and HomeActivity under the VMScope "initConfig": the
 * agreement report, the user (guest or logged in), the app config, the banners and the home and
 * help-asleep audio. privacyFlow turns true once the home audio has loaded after the agreement,
 * which moves the splash on to the home page.
 */
@HiltViewModel
class SplashViewModel @Inject constructor(
    val splashRepository: SplashRepository,
    private val audioPageRepository: AudioPageRepository,
    private val collectionRepository: CollectionRepository,
    val appConfigRepository: AppConfigRepository,
) : BaseViewModel() {

    /**
     * privacyState is public and writable; privacyFlow is the same object, typed as read-only.
     */
    val privacyState = MutableStateFlow(false)
    val privacyFlow: StateFlow<Boolean> = privacyState

    /**
     * Each LiveData pair is one object under two types, and only the Mutable name allows setting
     * values.
     */
    val bannersMutableData = MutableLiveData<List<BannerResponse>>()
    val bannersData: LiveData<List<BannerResponse>> = bannersMutableData

    val audioPageMutableData = MutableLiveData<AudioPageData>()
    val audioPageData: LiveData<AudioPageData> = audioPageMutableData

    val audioEffectMutableData = MutableLiveData<GetAudioEffectResponse>()
    val audioEffect: LiveData<GetAudioEffectResponse> = audioEffectMutableData

    val initAppConfigState = MutableStateFlow<InitAppConfigResponse?>(null)
    val initAppConfig: StateFlow<InitAppConfigResponse?> = initAppConfigState

    /** Set while an agreement read waits to be reported. */
    var isReadAgreement = false
        private set

    /** Whether the backend has been told of the app's first start. */
    private var firstStartReported: Boolean by MMKVBooleanDelegate("__FIRST_START_REPORTED_", false)

    fun callSetReadAgreement(isRead: Boolean) {
        isReadAgreement = isRead
    }

    fun setFirstStart(reported: Boolean) {
        firstStartReported = reported
    }

    /**
     * Reports the agreement when it has been read (isReadPrivacy) or a read still waits to be
     * reported; called on every splash start.
     */
    fun readAgreementPrivacy(platformInfo: PlatformInfo, isReadPrivacy: Boolean = false) {
        // The action is built from the arguments and runs in its own coroutine, so the caller does
        // not wait for the report.
        val action = ReadAgreementPrivacyAction(isReadPrivacy, this, platformInfo)
        launch { action() }
    }

    /**
     * Called once the user agrees: asks the sleep SDK for its current report once; the listener
     * logs it and releases the api.
     */
    fun textInit(context: Context) {
        val api = SleepMonitorApi(context)
        api.getCurrentReport(TextInitReportListener(api))
    }

    /**
     * Called after agreeing, and on later starts when the agreement was accepted before: reports
     * the agreement, restores or creates the user, then loads the config, the banners and the
     * home audio. isOpenWebPage tells whether an agreement page was opened first; nothing reads
     * it.
     */
    fun onSplashAgreementPrivacyInit(platformInfo: PlatformInfo, isOpenWebPage: Boolean = false) {
        readAgreementPrivacy(platformInfo, isReadPrivacy = true)
        launch {
            // This is collected to completion before anything below starts, so every later request
            // goes out only after the user-data step has finished.
            splashRepository.fetchUserData(platformInfo).collect(UserDataResponseCollector(this@SplashViewModel, platformInfo))
            // The registration id is collected in a child coroutine, so the steps after it are not
            // held up waiting for ids.
            launch { JPushRegisterID.registrationIdFlow.collect(PushJPushTokenCollector(this@SplashViewModel)) }
            if (!firstStartReported) {
                launch { splashRepository.firstStart(platformInfo).collect(FirstStartCollector(this@SplashViewModel)) }
            }
            // requestInitAppConfig launches its own coroutine, so the config and banner requests
            // run side by side.
            requestInitAppConfig(platformInfo)
            launch { appConfigRepository.getBanners().collect(BannersCollector(this@SplashViewModel)) }
            val homePage = audioPageRepository.getAudioPageData(AudioPage.HOME_PAGE)
            // retry(1) collects the effect request once more if it throws. catch then turns a
            // second exception into a Failure value, so the zip below still gets an element
            // instead of ending with an error.
            val effects = AudioEffectRetryFlow(audioPageRepository.getAllHelpAsleepTabs())
                .retry(1)
                .catch { emit(BaseResponseResult.Failure(it)) }
            // zip pairs the first page result with the first effect result, then the second with
            // the second, and stops when either flow completes. combineAudioResults builds one
            // result from each pair.
            homePage.zip(effects, ::combineAudioResults).collect(HomePageAudioCollector(this@SplashViewModel))
        }
    }

    /** Loads the user again, retrying once after 10 s. */
    fun initUserDataAsync(platformInfo: PlatformInfo) {
        val action = InitUserDataAction(this, platformInfo)
        launch { action() }
    }

    /** Loads the app config; a failure is retried once by initAppConfigBlock. */
    fun requestInitAppConfig(platformInfo: PlatformInfo) {
        launch {
            splashRepository.getInitAppConfig(platformInfo).collect(InitAppConfigCollector(this@SplashViewModel, this@SplashViewModel, platformInfo))
        }
    }

    /**
     * Each call of the returned lambda builds a new InitAppConfigBlock for the given model and
     * platformInfo, then invokes it.
     */
    fun initAppConfigBlock(model: SplashViewModel, platformInfo: PlatformInfo): suspend CoroutineScope.() -> Unit =
        { InitAppConfigBlock(model, platformInfo).invoke() }

    /** Uploads the device's OAID for the signed-in user. */
    fun uploadOaid(oaid: String) {
        launch { splashRepository.updateOaid(oaid).collect(UpdateOaidResultHandler()) }
    }

    /** After logout: the config belongs to the old user and is loaded again on the next request. */
    fun resetConfig() {
        // Writing null makes initAppConfig collectors see null until a new value is written.
        initAppConfigState.value = null
    }
}
