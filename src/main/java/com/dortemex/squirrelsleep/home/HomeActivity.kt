/*
 * Runs the bottom-tab home screen and connects its view models to the tab bar, the music bar, the
 * sleep-reminder alarm and the notification-permission prompt. onCreate injects the scoped view
 * models, registers the permission launcher and the reminder receiver, then subscribes to flows
 * and LiveData. From there, view-model state drives the views, and tab and music-bar clicks are
 * passed back into the view models. The sleep reminder works as a loop: each value of
 * sleepNotifyTimeFlow arms an AlarmManager broadcast, alarmBroadcastReceiver posts a notification
 * and may play the alarm sound, and then asks the alarm view model for the next time, which flows
 * back to the scheduler. onDestroy stops playback, unbinds MediaManager and unregisters the
 * receiver and the network listener.
 */
package com.dortemex.squirrelsleep.home

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Shader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dortemex.squirrelsleep.base.BaseVBVMActivity
import com.dortemex.squirrelsleep.base.common.DialogOneMessageTwoButtonFragment
import com.dortemex.squirrelsleep.base.view.SelectedGradientTextView
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.MMKVLongDelegate
import com.dortemex.squirrelsleep.core.ext.SoundPoolUtil
import com.dortemex.squirrelsleep.core.ext.VMScope
import com.dortemex.squirrelsleep.core.ext.setupEdgeToEdge
import com.dortemex.squirrelsleep.core.ext.getAlarmManager
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.injectViewModels
import com.dortemex.squirrelsleep.core.ext.loadImage
import com.dortemex.squirrelsleep.core.ext.notificationManager
import com.dortemex.squirrelsleep.core.ext.extractOssPath
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.core.ext.vibrateTap
import com.dortemex.squirrelsleep.core.helper.SdkInitHelper
import com.dortemex.squirrelsleep.core.oaid.OaidCallback
import com.dortemex.squirrelsleep.core.util.NotificationUtils
import com.dortemex.squirrelsleep.home.adapter.HomeFragmentAdapter
import com.dortemex.squirrelsleep.home.broadcase.DownloadApkBroadCaseReceiver
import com.dortemex.squirrelsleep.home.databinding.ActivityHomeBinding
import com.dortemex.squirrelsleep.home.di.HomeMainDrawRes
import com.dortemex.squirrelsleep.home.di.HomeMainTabTexts
import com.dortemex.squirrelsleep.home.media.MediaManager
import com.dortemex.squirrelsleep.home.media.SimpleAudioPlayer
import com.dortemex.squirrelsleep.home.ui.DialogScheduleShutdownFragment
import com.dortemex.squirrelsleep.home.ui.fallasleep.DialogMusicDescFragment
import com.dortemex.squirrelsleep.home.ui.home.DialogSoundEffectMixFragment
import com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeAlarmClockViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel
import com.dortemex.squirrelsleep.home.viewmodel.HomeTabSelected
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MineInformationViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel
import com.dortemex.squirrelsleep.login.viewmodel.LoginConfigViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import dagger.hilt.android.AndroidEntryPoint

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.coroutines.launch

import javax.inject.Inject

/**
 * tab主页面
 */
@AndroidEntryPoint(BaseVBVMActivity::class)
@Route(path = "/home/main")
class HomeActivity : Hilt_HomeActivity<ActivityHomeBinding>() {

    /**
     * 首页tab名
     */
    @Inject
    @HomeMainTabTexts
    lateinit var tabTexts: List<String>

    /**
     * 首页tab样式
     */
    @Inject
    @HomeMainDrawRes
    lateinit var tabDrawableRes: List<Int>

    /**
     * 初始化接口
     */
    @VMScope("initConfig")
    lateinit var splashViewModel: SplashViewModel

    /**
     * 登录及登录页配置
     */
    @VMScope("loginConfig")
    lateinit var loginConfigViewModel: LoginConfigViewModel

    // 权限请求启动器
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    // 已预加载模糊封面的地址，防止重复加载
    val notificationKeyMap = mutableMapOf<String, String>()

    /**
     * Holds tab state, bottom-bar visibility and selectedIndexFlow. The reminder receiver reads
     * selectedIndexFlow to decide whether the alarm sound plays.
     */
    private val homeViewModel: HomeViewModel by viewModels()

    /**
     * 闹钟调用
     */
    private val alarmClockViewModel: HomeAlarmClockViewModel by viewModels()

    /**
     * 收藏
     */
    private val collectionViewModel: CollectionViewModel by viewModels()


    /**
     * 音乐播放
     */
    private val musicPlayViewModel: MusicPlayViewModel by viewModels()

    /**
     * 用户信息
     */
    private val mineInformationViewModel: MineInformationViewModel by viewModels()

    /**
     * 睡眠趋势
     */
    private val sleepTrendsViewModel: HomeSleepTrendsViewModel by viewModels()

    /**
     * 下次提示开启通知权限的时间
     */
    private var notificationPermission by MMKVLongDelegate("__notification_permission__")

    /**
     * 本地音频播放
     */
    private val audioPlayer: SimpleAudioPlayer = SimpleAudioPlayer(this, 1)

    /**
     * 通知栏关闭闹钟
     */
    private val stopPlayerAction by lazy { "$packageName.action.ACTION_SLEEP_NOTIFY_STOP_PLAYER" }

    /**
     * 闹钟到时action
     */
    private val sleepNotifyTimeoutAction by lazy { "$packageName.action.SLEEP_NOTIFY_TIMEOUT" }

    /**
     * Request code 1000 plus the timeout action identify this broadcast. Scheduling and cancelling
     * both use this one lazy instance, so cancel() matches the alarm that was set. setPackage
     * keeps the broadcast inside this app, where the receiver is registered as not exported on API
     * 33+.
     */
    private val sleepNotifyPendingIntent by lazy {
        PendingIntent.getBroadcast(
            this,
            1000,
            Intent(sleepNotifyTimeoutAction).setPackage(packageName),
            PendingIntent.FLAG_IMMUTABLE
        )
    }
    /**
     * Attached to the reminder notification. When it fires, it sends stopPlayerAction, and the
     * receiver then releases audioPlayer. Request code 1001 keeps it apart from the timeout
     * intent.
     */
    private val sleepNotifyNotificationPendingIntent by lazy {
        PendingIntent.getBroadcast(
            this,
            1001,
            Intent(stopPlayerAction).setPackage(packageName),
            PendingIntent.FLAG_IMMUTABLE
        )
    }
    /**
     * Handles both custom actions. It is registered without a handler, so onReceive runs on the
     * main thread, where the view-model and view calls below are allowed.
     */
    private val alarmBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, intent: Intent) {
            if (intent.action == sleepNotifyTimeoutAction) {
                // Notifications count as enabled below API 24, because areNotificationsEnabled
                // does not exist there.
                val isEnabled =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val manager = this@HomeActivity.notificationManager()
                        manager != null && manager.areNotificationsEnabled()
                    } else {
                        true
                    }
                // When notifications are off, nothing happens at all: no notification, no sound
                // and no next-time check. The chain of reminders then waits until
                // sleepNotifyTimeFlow emits again by some other path.
                if (isEnabled) {
                    //闹钟通知
                    with(NotificationUtils) {
                        this@HomeActivity.showNotification(
                            R.drawable.ic_notification,
                            null,
                            sleepNotifyNotificationPendingIntent
                        )
                    }
                    // Runs 300 ms after the notification is posted. If the window or decor view is
                    // null, the next reminder time is never worked out.
                    window?.decorView?.postDelayed({
                        alarmClockViewModel.checkNextSleepNotifyTimeMillis()
                    }, 300)
                    // 状态为1时不播放闹铃
                    if (homeViewModel.selectedIndexFlow.value == 1) {
                        // Returning here skips only playback. The notification has already been
                        // posted and the delayed next-time check is already queued, so the
                        // reminder chain goes on.
                        return
                    }
                    // Reads the current snapshot of the alarm state, so the sound is whatever
                    // alarmMusic holds at the moment the broadcast arrives.
                    val musicSticker = alarmClockViewModel.sleepNotifyState.value.alarmMusic
                    audioPlayer.play(musicSticker)
                }
            }
            // Checked separately from the timeout action. An intent carries a single action, so at
            // most one branch runs for each broadcast.
            if (intent.action == stopPlayerAction) {
                audioPlayer.release()
            }
        }
    }

    /**
     * OAID 获取回调，获取成功后上报设备ID
     **/
    private val oaidCallback = object : OaidCallback {
        // Uploads only when a user is logged in and the device ID is non-empty. errorCode and
        // encodeOAID are ignored.
        override fun onSuccess(deviceId: String?, encodeOAID: String?, errorCode: Long) {
            if (UserConstants.userData != null && !deviceId.isNullOrEmpty()) {
                splashViewModel.uploadOaid(deviceId)
            }
        }

        override fun onFailure(error: Exception?) {
        }
    }
    /**
     * Each reconnect requests the init config again. Any config that is emitted reaches the
     * initAppConfig collector in onCreate, which calls SdkInitHelper.initSdk with it.
     */
    private val networkStatusListener = object : NetworkUtils.OnNetworkStatusChangedListener {
        override fun onConnected(networkType: NetworkUtils.NetworkType?) {
            splashViewModel.requestInitAppConfig(getPlatformInfo(this@HomeActivity))
        }

        override fun onDisconnected() {
        }
    }

    /**
     * Created on first use, which is the first countdownLiveData value.
     */
    private val downloadReceiver by lazy { DownloadApkBroadCaseReceiver() }
    override fun getPageName(): String = "HomeActivity"

    /**
     * Builds a vertical layout with a 24x24 icon over a centred title with a 4 top margin.
     * position indexes both tabTexts and tabDrawableRes, so each list needs at least as many
     * entries as the adapter has pages, or this throws IndexOutOfBoundsException.
     */
    private fun createTabView(position: Int): View {
        val wrapper = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
        }

        // 图标
        val icon = ImageView(this).apply {
            setImageResource(tabDrawableRes[position])
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        val lpIcon = LinearLayout.LayoutParams(24.dp, 24.dp).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        wrapper.addView(icon, lpIcon)

        // 文本
        val title = SelectedGradientTextView(
            this@HomeActivity, 0.5f, 0f, 0.5f, 1f,
            intArrayOf(
                Color.parseColor("#AABEF3"), // 起始色
                Color.parseColor("#7F97DF")
            ),
            null,
            Shader.TileMode.CLAMP,
            Color.parseColor("#5D69B5"),
            Color.parseColor("#49527B")
        ).apply {
            text = tabTexts[position]
            // The size is set in pixels, so it does not follow the system font-size setting.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.dp.toFloat())
            gravity = Gravity.CENTER
        }
        val lpText = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, 4.dp, 0, 0)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        wrapper.addView(title, lpText)
        return wrapper
    }

    /**
     * The steps here happen in order: view models are injected first, then the receivers and
     * launchers are registered, then the observers are attached, then the UI is wired, and last
     * come the permission prompt, the network listener and MediaManager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The @VMScope fields are assigned nowhere else in this class, so this call has to come
        // before any use of splashViewModel or loginConfigViewModel. Reading a lateinit field
        // earlier throws.
        this.injectViewModels()
        // 提前初始化音效池
        SoundPoolUtil
        // 注册权限回调（只需注册一次）
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                // If even one requested permission was denied, the user is sent to a settings
                // screen. If every permission was granted, nothing happens.
                it.entries.firstOrNull { entry -> !entry.value }?.apply {
                    Intent().apply {
                        // From API 26 this opens the app's notification settings page. Older
                        // versions fall back to the application details page.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // 跳转到应用通知设置页
                            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                            putExtra("android.provider.extra.APP_PACKAGE", packageName)
                        } else {
                            Intent().apply {
                                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                data = Uri.parse("package:${AppUtils.getAppPackageName()}")
                                startActivity(this)
                            }
                        }
                    }.apply {
                        startActivity(this)
                    }
                }
            }
        // If registration fails, the exception is swallowed. The activity keeps running, but
        // reminder broadcasts and stop-player broadcasts will not be received.
        runCatching {
            // The export flag is passed from API 33 on. Not exported means only this app's own
            // broadcasts reach the receiver, and the setPackage intents above meet that condition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(alarmBroadcastReceiver, IntentFilter().apply {
                    addAction(sleepNotifyTimeoutAction)
                    addAction(stopPlayerAction)
                }, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(alarmBroadcastReceiver, IntentFilter().apply {
                    addAction(sleepNotifyTimeoutAction)
                    addAction(stopPlayerAction)
                })
            }
        }
        // Starts loading the login parameters kept by the login-config view model.
        loginConfigViewModel.getLoginParams()

        // Both wiring calls share one runCatching block. If combineLiveData throws, the play-state
        // observation is skipped as well, with no error shown.
        runCatching {
            sleepTrendsViewModel.combineLiveData(mineInformationViewModel.userInfoFlow)
            homeViewModel.observeSoundMusicPlayState(musicPlayViewModel.currentSound) //更新当前播放
        }
        // 收集页面配置信息
        observeLiveData(splashViewModel.audioPageData) {
            homeViewModel.updateAudioPageData(it)
        }
        //收集音效页面配置
        observeLiveData(splashViewModel.audioEffect) {
            homeViewModel.updateAudioEffect(it)
        }
        // 退出登录
        // Runs on the main thread: stopPlayback sets LiveData values.
        homeViewModel.launch {
            // Every logout emission resets the session in this order: playback stops, the config
            // resets, user info is fetched again, sleep trends are cleared, and VIP expiry is
            // requested again with a forced retry.
            UserConstants.logoutFlow.collect {
                LogUtils.e("退出登录日志")
                musicPlayViewModel.stopPlayback()
                splashViewModel.resetConfig()
                mineInformationViewModel.getUserInfo()
                sleepTrendsViewModel.logout()
                homeViewModel.retryGetVipExpiredTimeStamp(true)
            }
        }
        // 获取到初始化配置后初始化SDK
        lifecycleScope.launch {
            // Collected within lifecycleScope, so collection ends with the activity. Null
            // emissions are skipped by the ?.apply on the next line, and each non-null config
            // calls initSdk again.
            splashViewModel.initAppConfig.collect {
                LogUtils.vTag("init", "initAppConfig$it")

                it?.apply {
                    SdkInitHelper.initSdk(it.volcanoAppId, ChannelIdExt.channelId.toString(), oaidCallback)
                }
            }
        }
        // 适配全面屏
        window?.apply {
            // The usual path while the window exists. The insets listener below is used only when
            // window is null.
            setupEdgeToEdge(binding.root)
        } ?: run {
            // Pads the left, right and bottom by the system-bar insets and sets the top to 0, so
            // content still draws under the status bar. The insets are returned unconsumed, so
            // child views see them too.
            ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom)
                insets
            }
        }

        // The adapter has to be set before TabLayoutMediator.attach, because attach throws if the
        // ViewPager2 has no adapter.
        binding.vpContainer.adapter = HomeFragmentAdapter(this)
        // 禁止左右滑动切换
        binding.vpContainer.isUserInputEnabled = false
        // 允许5个页面
        binding.vpContainer.offscreenPageLimit = 5
        // Tab clicks go to homeViewModel. The tab at position 2, for example, maps to the
        // HomeTabSelected constant with ordinal 2, so the enum needs at least as many constants as
        // there are tabs.
        binding.tabLayoutBottom.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.apply {
                    homeViewModel.setTabState(
                        HomeTabSelected.values().sortedBy { it.ordinal }[tab.position]
                    )
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
        // autoRefresh is true, so this lambda runs again for every tab whenever the adapter's data
        // changes. smoothScroll is false, so selecting a tab jumps to its page with no scroll
        // animation.
        TabLayoutMediator(binding.tabLayoutBottom, binding.vpContainer, true, false) { tab, position ->
            tab.view.apply {
                // 禁止长按
                isLongClickable = false
                // Android 8.0+ 禁用长按弹出提示
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tooltipText = ""
                }
            }
            val tabView = createTabView(position)
            tabView.isSelected = false
            tab.customView = tabView
            tab.view.setOnClickListener {
                vibrateTap()
            }
        }.attach()
        // The guard breaks the loop: a tab click sets the state, the state arrives here already
        // matching selectedTabPosition, and no second selection happens. Only state changes that
        // start elsewhere move the tabs.
        observeFlow(homeViewModel.tabStateFlow) {
            if (it.ordinal != binding.tabLayoutBottom.selectedTabPosition) {
                binding.tabLayoutBottom.selectTab(binding.tabLayoutBottom.getTabAt(it.ordinal))
            }
        }
        // This flow controls both the tab bar here and the music bar in the next observer, so the
        // two are always shown or hidden together.
        observeFlow(homeViewModel.bottomBarFlow) {
            binding.tabLayoutBottom.visibility = if (it) View.VISIBLE else View.GONE
        }
        observeFlow(homeViewModel.bottomBarFlow) {
            binding.musicBar.visibility = if (it) View.VISIBLE else View.GONE
        }
        // 更新bottom当前音频配置
        observeLiveData(musicPlayViewModel.playlistWithIndexLive) { pair ->
            if (pair != null) {
                val second = pair.second
                // A null pair or a null list is ignored. Otherwise playback starts from that list
                // at position pair.first.
                if (second != null) {
                    musicPlayViewModel.playAudioAt(second, pair.first)
                }
            }
        }
        // 设置睡眠闹钟
        lifecycleScope.launch {
            // Each emitted time replaces the previous reminder. A time of 0 or less cancels it, a
            // future time re-arms it, and a past time leaves it unchanged.
            alarmClockViewModel.sleepNotifyTimeFlow.collect { time ->
                LogUtils.e(time)
                // No reminder (-2 switched off, -1 no next time) cancels the pending one; past
                // times are ignored, and then the previously scheduled alarm is left as it was.
                if (time <= 0L) {
                    runCatching { getAlarmManager()?.cancel(sleepNotifyPendingIntent) }
                } else if (time > System.currentTimeMillis()) {
                    // The pending alarm is cancelled before a new one is armed, so at most one
                    // reminder is pending at any time.
                    runCatching {
                        getAlarmManager()?.cancel(sleepNotifyPendingIntent)
                    }
                    // Exact alarms need special access only from API 31. Below that they are
                    // always allowed, so the settings intent further down is only reached on API
                    // 31+, where that action exists.
                    val canScheduleExact = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val manager = getAlarmManager()
                        manager != null && manager.canScheduleExactAlarms()
                    } else {
                        true
                    }
                    if (canScheduleExact) {
                        // RTC_WAKEUP together with allow-while-idle wakes the device at wall-clock
                        // time `time`, even in Doze.
                        getAlarmManager()?.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sleepNotifyPendingIntent)
                    } else {
                        runCatching {
                            // Without exact access the alarm is set inexactly, so the system may
                            // deliver it later than `time`. For example, with time = now + 8 h and
                            // no access, an inexact alarm is set and the exact-alarm settings
                            // screen opens.
                            getAlarmManager()?.set(AlarmManager.RTC_WAKEUP, time, sleepNotifyPendingIntent)
                        }
                        // 引导开启精确闹钟权限
                        runCatching {
                            // This opens on every future time that arrives while exact access is
                            // missing, not only once.
                            startActivity(
                                Intent(
                                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                    Uri.parse("package:$packageName")
                                )
                            )
                        }
                    }
                }
            }
        }

        // 下载更新回调
        observeLiveData(homeViewModel.countdownLiveData) {
            // Every countdown value is passed on to the download receiver. The first value also
            // creates that receiver.
            downloadReceiver.watchDownload(it)
        }
        observeLiveData(musicPlayViewModel.currentPlaylistLive) {
            // Empty lists are ignored, so clearing the mix playlist never calls playMix.
            if (it.isNotEmpty()) {
                musicPlayViewModel.playMix(it)
            }
        }
        observeFlow(musicPlayViewModel.playingState) {
            binding.musicBar.setPlaying(it)
        }
        // Wired to the music bar's play toggle. false pauses playback and true resumes it.
        val selectShutdownEvent: (Boolean) -> Unit = { isHigh: Boolean ->
            if (!isHigh) {
                musicPlayViewModel.pausePlayback()
            } else {
                musicPlayViewModel.resumePlayback()
            }
        }
        val shutdownScheduleEvent: () -> Unit = {
            // 底部关闭弹框
            val shutdown = DialogScheduleShutdownFragment.newInstance()
            FragmentExt.showDialogFragment(shutdown!!, supportFragmentManager, "shutdown schedule")
        }
        // -1 is the value used for "no shutdown timer". The shutdown-countdown observer below
        // hides the timer for -1 and 0.
        val cancelShutdownSchedule: () -> Unit = {
            // 取消定时关闭
            musicPlayViewModel.setShutDownTime(-1)
        }
        // The Int argument is ignored. A non-empty mix playlist opens the mix editor first;
        // otherwise a non-empty track list opens the description dialog; with neither, nothing
        // opens.
        val intoDetailEvent: (Int) -> Unit = { _: Int ->
            if (musicPlayViewModel.currentPlaylistLive.value?.isNotEmpty() == true) {
                //打开编辑音效窗口
                val shutdown = DialogSoundEffectMixFragment.newInstance()
                FragmentExt.showDialogFragment(shutdown, supportFragmentManager, "audioEffectMix")
            } else if (musicPlayViewModel.playlistWithIndexLive.value?.second?.isNotEmpty() == true) {
                //弹窗展示内容
                val shutdown = DialogMusicDescFragment.newInstance()
                FragmentExt.showDialogFragment(shutdown, supportFragmentManager, "musicDesc")
            }
        }
        // The callbacks are passed in this order: play toggle, open shutdown picker, cancel
        // shutdown, open details.
        binding.musicBar.setOnMusicBarClickListener(
            selectShutdownEvent,
            shutdownScheduleEvent,
            cancelShutdownSchedule,
            intoDetailEvent
        )
        // Positive values such as 1800 show a countdown, -1 and 0 hide the timer, and -2 is also
        // passed to showShutdownTime. Values below -2 change nothing.
        observeLiveData(musicPlayViewModel.shutDownCountdownLive) {
            if (it > 0) {
                // 倒计时中
                binding.musicBar.showShutdownTime(it)
            } else if (it in -1..0) {
                binding.musicBar.hideTimeSet()
            } else if (it == -2) {
                binding.musicBar.showShutdownTime(it)
            }
        }
        // The pair goes in swapped: second becomes setMusicType's first argument and first becomes
        // its third. A null message is ignored.
        observeLiveData(musicPlayViewModel.notifyMessage) {
            it?.apply {
                binding.musicBar.setMusicType(it.second, null, it.first)
            }
        }
        observeFlow(musicPlayViewModel.currentSound) {
            // The blurred cover is preloaded once per path from extractOssPath, so URLs that
            // differ only outside that path share one entry. The map is never cleared while the
            // activity lives.
            if (it != null && it.coverUrl.isNotEmpty() && notificationKeyMap[extractOssPath(it.coverUrl)] == null) {
                notificationKeyMap[extractOssPath(it.coverUrl)] = it.coverUrl
                // BlurTransformation(25, 1) blurs with radius 25 and no downsampling.
                // DiskCacheStrategy.DATA keeps the original source on disk, and preload only warms
                // the cache without showing anything.
                loadImage(it.coverUrl).apply(
                    RequestOptions.bitmapTransform(
                        BlurTransformation(
                            25,
                            1
                        )
                    )
                ).diskCacheStrategy(DiskCacheStrategy.DATA).preload()
            }
            // A null sound stops the cover rotation. A non-null one updates the title, the type
            // and the cover.
            binding.musicBar.apply {
                it?.apply {
                    setMusicType(null, it.title, it.audioType)
                    loadCover(it.coverUrl)
                } ?: run {
                    stopRotation()
                }
            }
        }
        // 判断是否有通知权限
        val isEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Below API 24 this counts as not enabled, so the prompt below can appear on those
            // versions.
            val manager = notificationManager()
            manager != null && manager.areNotificationsEnabled()
        } else {
            false
        }
        // 通知栏权限获取
        if (!isEnabled && System.currentTimeMillis() > notificationPermission) {
            // The next prompt time is stored before the dialog shows, so Cancel, Agree or
            // dismissal each delay the next prompt by 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
            notificationPermission =
                System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L // 延迟7天再次提示
            DialogOneMessageTwoButtonFragment.newInstance(
                message = "为了接收睡眠报告和智能闹钟提醒，需要您开启通知权限，帮助您更好地了解和改善睡眠",
                leftMessage = "取消",
                rightMessage = "同意",
                onConfirmClick = {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // On API 33+ the runtime permission is requested only when it is missing.
                        // API 26–32 opens the notification settings instead, and below 26
                        // confirming does nothing.
                        if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.POST_NOTIFICATIONS
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            permissionLauncher?.launch(
                                arrayOf(
                                    Manifest.permission.POST_NOTIFICATIONS
                                )
                            )
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // 跳转到应用通知设置页
                        Intent().run {
                            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                            putExtra("android.provider.extra.APP_PACKAGE", packageName)
                        }
                            .apply {
                                startActivity(this)
                            }
                    }
                },
            ).apply {
                // The dialog is shown only when notifications are off and the stored next-prompt
                // time has passed.
                FragmentExt.showDialogFragment(this, supportFragmentManager, "请求通知权限")
            }
        }

        // 监听网络状态变化
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_NETWORK_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The listener is registered only when network-state permission is held. onDestroy
            // unregisters it without that check.
            NetworkUtils.registerNetworkStatusChangedListener(networkStatusListener)
        }
        // Bound last, after all observers are set up. It is paired with unbind in onDestroy.
        MediaManager.bind(this@HomeActivity)

    }

    /**
     * super.onDestroy runs first. The cleanup below then stops playback before unbinding
     * MediaManager and unregistering the receiver and the listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Playback is stopped before the activity unbinds from MediaManager and drops
        // its receiver.
        musicPlayViewModel.stopPlayback()
        MediaManager.unbind(this@HomeActivity)
        runCatching {
            // Wrapped in runCatching because the receiver may never have been registered if the
            // earlier registerReceiver call failed. Unregistering an unknown receiver throws.
            unregisterReceiver(alarmBroadcastReceiver)
        }
        // This call runs even when registration was skipped for lack of permission.
        NetworkUtils.unregisterNetworkStatusChangedListener(networkStatusListener)
    }

    /**
     * Back sends the task to the background and does not finish the activity, so playback and the
     * alarm receiver stay alive.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //将应用置于不可见状态
            moveTaskToBack(false)
            // With nonRoot false, moveTaskToBack works only when this activity is the root of its
            // task. Otherwise the call does nothing, yet Back is still consumed here.
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
    override fun onResume() {
        super.onResume()
        // Called on every resume to restart the view model's loop job if it had stopped while the
        // activity was paused.
        musicPlayViewModel.restartLoopJobIfStopped()

    }
}
