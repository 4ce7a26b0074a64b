package com.dortemex.squirrelsleep

import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioManager
import android.media.MediaFormat
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.core.oss.httpClient
import com.dortemex.squirrelsleep.home.HomeActivity
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMusicDescBinding
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMusicListBinding
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentPlaylistDescBinding
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentScheduleShutdownBinding
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentSoundEffectMixBinding
import com.dortemex.squirrelsleep.home.databinding.FragmentPlayHistoryBinding
import com.dortemex.squirrelsleep.home.databinding.FragmentTabHelpAsleepBinding
import com.dortemex.squirrelsleep.home.databinding.ItemHistorySoundEffectBinding
import com.dortemex.squirrelsleep.home.databinding.ViewMusicPlayBarBinding
import com.dortemex.squirrelsleep.home.media.MediaManager
import com.dortemex.squirrelsleep.home.model.getTagTextBgColor
import com.dortemex.squirrelsleep.home.repository.CollectionRepository
import com.dortemex.squirrelsleep.home.service.CollectionService
import com.dortemex.squirrelsleep.home.ui.DialogScheduleShutdownFragment
import com.dortemex.squirrelsleep.home.ui.fallasleep.DialogMusicDescFragment
import com.dortemex.squirrelsleep.home.ui.fallasleep.DialogMusicPlayListFragment
import com.dortemex.squirrelsleep.home.ui.fallasleep.HomeHelpAsleepFragment
import com.dortemex.squirrelsleep.home.ui.fallasleep.TabHelpAsleepFragment
import com.dortemex.squirrelsleep.home.ui.favorite_history.PlayHistoryFragment
import com.dortemex.squirrelsleep.home.ui.home.DialogNameForAudioEffectFragment
import com.dortemex.squirrelsleep.home.ui.home.DialogPlaylistDescFragment
import com.dortemex.squirrelsleep.home.ui.home.DialogSoundEffectMixFragment
import com.dortemex.squirrelsleep.home.ui.mine.DialogSignUpForMembershipFragment
import com.dortemex.squirrelsleep.home.viewmodel.HomeHelpAsleepTabViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel
import com.dortemex.squirrelsleep.login.LoginActivity
import com.mobile.auth.gatewayauth.LoginAuthActivity
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * Help-asleep audio from the Help-asleep tab: categories, the playlist dialog, sound mixing and
 * the mix editor, now playing and the queue, the shutdown timer, play history, the media service
 * and the OSS re-signing client; then the rules they rest on. ExoPlayer really plays the
 * backend's WAV tones (3 s each) through Robolectric's codec and an audio track that plays them
 * in the clock's time (PacedAudioTrack).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = [PacedAudioTrack::class])
class HelpAsleepAudioTest {

    @After
    fun closeApp() = AppScreen.closeAll()

    /**
     * The host's decoder: the catalogue's WAV tones are 16-bit PCM, which ExoPlayer hands to the
     * platform's raw decoder; Robolectric's codec passes the samples through.
     */
    @Before
    fun rawDecoder() {
        // The signed-in user is kept in a static that outlives each test's application.
        UserConstants.userData = null
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder()
                .setName("c2.android.raw.decoder")
                .setIsEncoder(false)
                .setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 2))
                        .build()
                )
                .build()
        )
        ShadowMediaCodec.addDecoder(
            "c2.android.raw.decoder",
            ShadowMediaCodec.CodecConfig(65536, 65536) { input, output -> output.put(input) }
        )
    }

    private fun AppScreen.find(root: View, target: String): View? =
        descendants(root).firstOrNull { it.isShown && (idName(it) == target || (it is TextView && it.text.toString() == target)) }

    private fun textsIn(root: View) =
        descendants(root).filter { it.isShown }.filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }.toList()

    /** Taps the view with this id name or text under root. */
    private fun AppScreen.press(root: View, target: String) =
        press(find(root, target) ?: throw AssertionError("no $target in ${textsIn(root)}"))

    /** Taps as a finger does: the nearest view that handles clicks (or a tab) gets it. */
    private fun AppScreen.press(view: View) {
        var v: View? = view
        while (v != null && !v.hasOnClickListeners() && v !is com.google.android.material.tabs.TabLayout.TabView && v !is android.widget.CompoundButton) v = v.parent as? View
        Thread.sleep(350) // a second tap within 300 ms is dropped
        (v ?: view).performClick()
        idle(600)
    }

    private fun AppScreen.home() = opened.filterIsInstance<HomeActivity>().last()

    private fun AppScreen.fragments(): List<Fragment> = fragments(home().supportFragmentManager)

    private inline fun <reified T : Fragment> AppScreen.shown(): T {
        assertTrue("no ${T::class.simpleName}", waitFor(5000) { fragments().any { it is T && it.view != null } })
        return fragments().filterIsInstance<T>().last { it.view != null }
    }

    private fun AppScreen.player() = ViewModelProvider(home())[MusicPlayViewModel::class.java]

    private fun AppScreen.musicBar() = ViewMusicPlayBarBinding.bind(
        home().window.decorView.findViewById<ViewGroup>(com.dortemex.squirrelsleep.home.R.id.music_bar)!!.getChildAt(0)
    )

    private fun AppScreen.helpAsleepTab(): View {
        press(home().window.decorView, "助眠")
        return fragments().first { it is HomeHelpAsleepFragment }.requireView()
    }

    /** The app from its start, privacy agreed, on Home, the notification prompt declined. */
    private fun start(): AppScreen {
        val screen = AppScreen().launch()
        assertTrue(screen.tap("同意"))
        assertTrue(screen.waitFor(10_000) { screen.activity is HomeActivity })
        screen.tap("取消")
        return screen
    }

    private fun playing(title: String) = MediaManager.isPlaying() && MediaManager.currentConfig?.title == title

    /** Opens the playlist called name on the Help-asleep tab and waits for its tracks. */
    private fun AppScreen.openPlaylist(name: String, firstTrack: String): DialogPlaylistDescFragment {
        press(helpAsleepTab(), name)
        val dialog = shown<DialogPlaylistDescFragment>()
        assertTrue(waitFor { textsIn(dialog.requireView()).contains(firstTrack) })
        return dialog
    }

    private fun AppScreen.playAll(name: String, firstTrack: String): DialogPlaylistDescFragment {
        val dialog = openPlaylist(name, firstTrack)
        press(DialogFragmentPlaylistDescBinding.bind(dialog.requireView()).ivPlayAll)
        assertTrue("not playing: ${MediaManager.currentConfig}", waitFor(10_000) { playing(firstTrack) })
        return dialog
    }

    /** Opens the sound category and taps the sounds, as a mix. */
    private fun AppScreen.mix(vararg sounds: String): View {
        val tab = helpAsleepTab()
        press(tab, "白噪音")
        assertTrue(waitFor { textsIn(tab).contains(sounds.first()) })
        sounds.forEach { press(tab, it) }
        return tab
    }

    /** Logs in with the device's number from the login page the app opened. */
    private fun AppScreen.logInFromLoginPage() {
        assertTrue(waitFor { activity is LoginAuthActivity })
        assertTrue(tap("本机号码一键登录"))
        assertTrue(tap("同意并登录"))
        assertTrue(waitFor { UserConstants.userData?.userStatus == 2 })
        assertTrue(waitFor { opened.filterIsInstance<LoginActivity>().all { it.isFinishing } })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the tag drawn as pixels
    fun theHelpAsleepTabShowsItsCategoriesPlaylistsForMusicAndSoundsForSounds() {
        val screen = start()
        val tab = screen.helpAsleepTab()
        assertTrue(screen.waitFor { textsIn(tab).containsAll(listOf("助眠音乐", "白噪音", "轻音乐", "冥想放松", "雨夜钢琴", "正念冥想")) })
        assertFalse(textsIn(tab).contains("雨声"))
        // The VIP tag is drawn on its tint (the code tints the view's background), so its dark word reads.
        val tag = descendants(tab).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == "VIP" }
        val drawn = Bitmap.createBitmap(tag.width, tag.height, Bitmap.Config.ARGB_8888).also { tag.draw(Canvas(it)) }
        assertEquals(getTagTextBgColor("vip"), drawn.getPixel(2, tag.height / 2))
        // Groups that come back in another order: the second tab's page is the group now named there.
        val music = screen.fragments().filterIsInstance<TabHelpAsleepFragment>().first { it.isResumed }
        val pages = FragmentTabHelpAsleepBinding.bind(music.requireView()).vpContainer.getChildAt(0) as RecyclerView
        fun secondPage() = pages.findViewHolderForAdapterPosition(1)?.itemView?.let { textsIn(it) }.orEmpty()
        screen.press(tab, "轻音乐")
        assertTrue(screen.waitFor { secondPage().contains("星空摇篮曲") })
        val groups = ViewModelProvider(music)[HomeHelpAsleepTabViewModel::class.java].readOnlyStateFlow
        groups.value = groups.value!!.let { it.copy(childGroupList = it.childGroupList.map { g -> g.copy(order = 3 - g.order) }) }
        assertTrue(screen.waitFor { secondPage().contains("正念冥想") && !secondPage().contains("星空摇篮曲") })
        screen.press(tab, "白噪音")
        assertTrue(screen.waitFor { textsIn(tab).containsAll(listOf("自然之声", "生活白噪", "雨声", "海浪", "篝火")) })
        assertFalse(textsIn(tab).contains("正念冥想"))
    }

    @Test
    fun playAllInThePlaylistDialogPlaysItsTracksThroughTheMediaService() {
        val screen = start()
        val dialog = screen.openPlaylist("雨夜钢琴", "月光小夜曲")
        assertTrue(textsIn(dialog.requireView()).containsAll(listOf("雨声与钢琴交织，陪你慢慢入睡", "雨夜钢琴")))
        screen.press(DialogFragmentPlaylistDescBinding.bind(dialog.requireView()).ivPlayAll)
        assertTrue(screen.waitFor(10_000) { playing("雨夜钢琴") })
        assertTrue(screen.waitFor { screen.musicBar().tvTitle.text == "雨夜钢琴" && screen.musicBar().ivPlay.isSelected })
        // Tapping the other track plays the list from there.
        screen.press(dialog.requireView(), "月光小夜曲")
        assertTrue(screen.waitFor(10_000) { playing("月光小夜曲") })
    }

    @Test
    fun aVipTrackSendsAGuestToLoginAndAUserWithoutMembershipToTheUpsell() {
        val screen = start()
        val dialog = screen.openPlaylist("正念冥想", "身体扫描冥想")
        screen.press(dialog.requireView(), "身体扫描冥想")
        assertTrue(screen.waitFor(10_000) { screen.opened.any { it is LoginActivity } })
        assertFalse(MediaManager.isPlaying())
        screen.logInFromLoginPage()

        screen.press(dialog.requireView(), "身体扫描冥想")
        assertTrue(screen.waitFor(10_000) { dialog.childFragmentManager.fragments.any { it is DialogSignUpForMembershipFragment } })
        assertFalse(MediaManager.isPlaying())
        // A free track of the same playlist plays; the list moving on to the VIP one when it ends
        // pauses. The host's clock can run the 3 s track out within one idle, so the test listens
        // to what the app's own poll reports playing instead of sampling the player.
        val player = screen.player()
        val heard = mutableListOf<String?>()
        val listening = player.viewModelScope.launch {
            player.playingState.collect { if (it) heard += player.currentSound.value?.title }
        }
        screen.press(dialog.requireView(), "4-7-8 呼吸放松")
        assertTrue(screen.waitFor(30_000) { "4-7-8 呼吸放松" in heard })
        assertTrue(screen.waitFor(30_000) { MediaManager.currentConfig?.title == "身体扫描冥想" })
        listening.cancel()
        screen.waitFor(1000) { false }
        assertFalse(MediaManager.isPlaying())
    }

    @Test
    fun tappingSoundsMixesThemAndTappingOneAgainRemovesIt() {
        val screen = start()
        val tab = screen.mix("雨声", "海浪")
        assertTrue(screen.waitFor(10_000) { playing("雨声,海浪") })
        assertTrue(screen.waitFor { lastToast() == "已叠加混音播放" })
        screen.press(tab, "雨声")
        assertTrue(screen.waitFor(10_000) { playing("海浪") })
        assertEquals(listOf(12L), screen.player().currentPlaylistLive.value!!.map { it.audioId })
        // A VIP sound asks a guest to log in and is not mixed.
        screen.press(tab, "篝火")
        assertTrue(screen.waitFor(10_000) { screen.opened.any { it is LoginActivity } })
        assertEquals(listOf(12L), screen.player().currentPlaylistLive.value!!.map { it.audioId })
    }

    private fun collections() = CollectionRepository(RetrofitClient.createService(CollectionService::class.java))

    @Test
    fun theMixEditorSetsVolumesSavesTheMixUnderANameAndPastTheLimitAsksForMembership() {
        val screen = start()
        screen.mix("雨声", "海浪")
        assertTrue(screen.waitFor(10_000) { playing("雨声,海浪") })
        screen.press(screen.musicBar().root)
        val editor = screen.shown<DialogSoundEffectMixFragment>()
        val binding = DialogFragmentSoundEffectMixBinding.bind(editor.requireView())
        assertTrue(screen.waitFor { textsIn(editor.requireView()).containsAll(listOf("雨声", "海浪")) })
        // The first sound's volume slider to 80.
        val slider = descendants(binding.rvMix).filterIsInstance<SeekBar>().first()
        assertTrue(screen.tap(slider, (slider.paddingLeft + (slider.width - slider.paddingLeft - slider.paddingRight) * 0.8f) / slider.width))
        assertEquals(80, screen.player().currentPlaylistLive.value!!.first { it.audioId == 11L }.soundVolume)

        // Saving needs a logged-in user.
        screen.press(binding.ivCollection)
        assertTrue(screen.waitFor(10_000) { screen.opened.any { it is LoginActivity } })
        screen.logInFromLoginPage()
        // Another device of the same user has saved 4 mixes: one more is within the limit of 5.
        runBlocking { repeat(4) { assertTrue(collections().addSoundEffectCollection("旧混音$it", listOf(50 to 14L)).last() is BaseResponseResult.Success) } }
        screen.press(binding.ivCollection)
        val name = screen.shown<DialogNameForAudioEffectFragment>()
        screen.type("et_content", "雨夜海浪")
        screen.press(name.requireView(), "tv_btn")
        assertTrue(screen.waitFor { lastToast() == "收藏成功" })
        val saved = runBlocking { RetrofitClient.createService(CollectionService::class.java).getSoundCollection() }.data!!
            .first { it.collectionSoundName == "雨夜海浪" }
        assertEquals(mapOf(11L to 80, 12L to 50), saved.soundList.associate { it.audioId to it.volumn })
        assertTrue(binding.ivCollection.isSelected)

        // A changed mix at the limit asks for membership instead of naming it.
        screen.press(screen.helpAsleepTab(), "电风扇")
        assertTrue(screen.waitFor { !binding.ivCollection.isSelected })
        // Deleting the first sound: the next one keeps its volume and the deleted one stays out.
        assertTrue(screen.waitFor { textsIn(editor.requireView()).contains("电风扇") })
        screen.press(descendants(binding.rvMix).first { screen.idName(it) == "G6" })
        assertTrue(screen.waitFor { screen.player().currentPlaylistLive.value!!.map { it.title } == listOf("海浪", "电风扇") })
        screen.waitFor(600) { false }
        assertEquals(listOf("海浪", "电风扇"), screen.player().currentPlaylistLive.value!!.map { it.title })
        assertEquals(50, screen.player().currentPlaylistLive.value!!.first().soundVolume)
        screen.press(binding.ivCollection)
        assertTrue(screen.waitFor(10_000) { editor.childFragmentManager.fragments.any { it is DialogSignUpForMembershipFragment } })
        assertFalse(editor.childFragmentManager.fragments.any { it is DialogNameForAudioEffectFragment && it.isAdded })
    }

    @Test
    fun nowPlayingSkipsPausesAndTheQueueSetsTheModeMovesAndRemoves() {
        val screen = start()
        screen.playAll("雨夜钢琴", "雨夜钢琴")
        screen.press(screen.musicBar().root)
        val now = screen.shown<DialogMusicDescFragment>()
        val controls = DialogFragmentMusicDescBinding.bind(now.requireView())
        screen.press(controls.vForward)
        assertTrue(screen.waitFor(10_000) { playing("月光小夜曲") })
        screen.press(controls.vRewind)
        assertTrue(screen.waitFor(10_000) { playing("雨夜钢琴") })
        // The button shows pause while the bar shows playing.
        assertTrue(screen.waitFor { !controls.vPause.isSelected })
        // The bar and the time show how far the track has played.
        assertTrue(screen.waitFor { controls.pbPlayMusic.progress in 300..3000 && controls.tvPlayTime.text.isNotEmpty() })
        screen.press(controls.vPause)
        assertTrue(screen.waitFor { !MediaManager.isPlaying() && !screen.musicBar().ivPlay.isSelected })
        screen.press(controls.vPause)
        assertTrue(screen.waitFor(10_000) { MediaManager.isPlaying() })

        screen.press(controls.vList)
        val queue = screen.shown<DialogMusicPlayListFragment>()
        val list = DialogFragmentMusicListBinding.bind(queue.requireView())
        screen.press(list.ivScheduleMode)
        assertEquals(4, MediaManager.playMode)
        assertTrue(screen.waitFor { lastToast() == "当前为: 单首循环" })
        screen.press(list.ivScheduleMode)
        assertEquals(1, MediaManager.playMode)

        screen.press(queue.requireView(), "月光小夜曲")
        assertTrue(screen.waitFor(10_000) { playing("月光小夜曲") })
        // Single-track loop holds the current track while the rows are removed.
        screen.press(list.ivScheduleMode)
        screen.waitFor(1000) { false } // the player's own thread takes the mode
        val current = MediaManager.currentConfig!!.title
        val index = listOf("雨夜钢琴", "月光小夜曲").indexOf(current)
        val rows = { descendants(list.rv).filter { screen.idName(it) == "iv_delete" }.toList() }
        val marked = { descendants(list.rv).filter { screen.idName(it) == "layout_playing" && it.isShown }.toList() }
        assertTrue(screen.waitFor {
            rows().size == 2 && marked().size == 1 &&
                list.rv.indexOfChild(generateSequence(marked()[0]) { it.parent as? View }.first { it.parent == list.rv }) == index
        })
        // The playing track stays; the other one is removed (after the membership lookup).
        screen.press(rows()[index])
        assertTrue(screen.waitFor { lastToast() == "正在播放中的音乐不可删除哦！" })
        screen.press(rows()[1 - index])
        assertTrue(screen.waitFor(10_000) { screen.player().playlistWithIndexLive.value?.second?.map { it.title } == listOf(current) })
        assertTrue(screen.waitFor(10_000) { playing(current) })
    }

    @Test
    fun inListLoopTheNextTrackFollowsWhenOneEndsAndSingleTrackLoopRepeatsIt() {
        val screen = start()
        screen.playAll("雨夜钢琴", "雨夜钢琴")
        // The tracks last a second: list loop goes on to the next one and back to the first.
        assertTrue(screen.waitFor(10_000) { screen.idle(200); playing("月光小夜曲") })
        assertTrue(screen.waitFor(10_000) { screen.idle(200); playing("雨夜钢琴") })

        screen.press(screen.musicBar().root)
        screen.press(DialogFragmentMusicDescBinding.bind(screen.shown<DialogMusicDescFragment>().requireView()).vList)
        screen.press(DialogFragmentMusicListBinding.bind(screen.shown<DialogMusicPlayListFragment>().requireView()).ivScheduleMode)
        assertEquals(4, MediaManager.playMode)
        screen.waitFor(1000) { false } // the player's own thread takes the mode
        val track = MediaManager.currentConfig!!.title
        repeat(20) {
            screen.idle(250)
            Thread.sleep(100)
            assertEquals(track, MediaManager.currentConfig?.title)
        }
        assertTrue(screen.waitFor { MediaManager.isPlaying() })
    }

    @Test
    fun theShutdownTimerCountsDownOnTheBarAndStopsPlaybackAtZeroAndCancelKeepsPlaying() {
        val screen = start()
        screen.playAll("雨夜钢琴", "雨夜钢琴")
        val bar = screen.musicBar()
        screen.press(bar.ivShutdown)
        val shutdown = screen.shown<DialogScheduleShutdownFragment>()
        // Switching the timer on takes the preset 15 minutes.
        screen.press(DialogFragmentScheduleShutdownBinding.bind(shutdown.requireView()).scScheduleShutdown)
        assertTrue(screen.waitFor { bar.tvShutdownTime.isShown && bar.tvShutdownTime.text.matches(Regex("1[45]:\\d\\d")) })
        screen.idle(10 * 60 * 1000L)
        assertTrue(screen.waitFor { bar.tvShutdownTime.text.matches(Regex("0[45]:\\d\\d")) })
        // (between two tracks the player buffers for a moment)
        assertTrue(screen.waitFor { MediaManager.isPlaying() })
        screen.idle(5 * 60 * 1000L + 2000)
        assertTrue(screen.waitFor { !MediaManager.isPlaying() && screen.player().currentSound.value == null })
        assertFalse(bar.tvShutdownTime.isShown)

        // Set again and cancelled on the bar: playback goes on past the time.
        screen.playAll("雨夜钢琴", "雨夜钢琴")
        screen.press(bar.ivShutdown)
        val again = screen.shown<DialogScheduleShutdownFragment>()
        screen.press(DialogFragmentScheduleShutdownBinding.bind(again.requireView()).scScheduleShutdown)
        assertTrue(screen.waitFor { bar.tvShutdownTime.isShown })
        screen.back()
        screen.press(bar.ivCancelShutdown)
        assertFalse(bar.tvShutdownTime.isShown)
        assertEquals(-1, screen.player().shutDownCountdownLive.value)
        screen.idle(31 * 60 * 1000L)
        screen.waitFor(1500) { false }
        assertEquals("雨夜钢琴", screen.player().playlistWithIndexLive.value?.second?.first()?.title)
        assertTrue(screen.waitFor { MediaManager.isPlaying() })

        // 播完关闭: playback stops when the playing track ends.
        screen.press(bar.ivShutdown)
        val auto = DialogFragmentScheduleShutdownBinding.bind(screen.shown<DialogScheduleShutdownFragment>().requireView())
        screen.press(auto.scScheduleShutdown)
        screen.press(auto.tvAutoShutdown)
        assertTrue(screen.waitFor { bar.tvShutdownTime.text == "播完关闭" })
        screen.back()
        assertTrue(screen.waitFor(15_000) { screen.idle(200); !MediaManager.isPlaying() && screen.player().currentSound.value == null })
    }

    @Test
    fun playHistoryListsTheMixReplaysItAndClearsAfterConfirming() {
        val screen = start()
        screen.mix("雨声", "海浪")
        assertTrue(screen.waitFor(10_000) { playing("雨声,海浪") })
        screen.player().stopPlayback()
        assertTrue(screen.waitFor { !MediaManager.isPlaying() })

        screen.press(screen.helpAsleepTab(), "iv_history")
        val history = screen.shown<PlayHistoryFragment>()
        assertTrue(screen.waitFor { textsIn(history.requireView()).contains("雨声, 海浪") })
        val row = screen.find(history.requireView(), "雨声, 海浪")!!.let { v ->
            generateSequence(v) { it.parent as? View }.first { it.parent is androidx.recyclerview.widget.RecyclerView }
        }
        screen.press(ItemHistorySoundEffectBinding.bind(row).clickHot)
        assertTrue(screen.waitFor(10_000) { playing("雨声,海浪") })

        screen.press(FragmentPlayHistoryBinding.bind(history.requireView()).tvClear)
        assertTrue(screen.tap("确定"))
        assertTrue(screen.waitFor { !textsIn(history.requireView()).contains("雨声, 海浪") })
        assertTrue(screen.waitFor { lastToast() == "已清空历史记录" })
    }

    @Test
    fun theServicePlaysInTheForegroundWithItsNotificationAndBecomingNoisyPauses() {
        val screen = start()
        screen.playAll("雨夜钢琴", "雨夜钢琴")
        val notifications = shadowOf(screen.app.getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(notifications.any { it.extras.getString("android.title") == "正在播放助眠音频" })
        screen.app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        assertTrue(screen.waitFor { !MediaManager.isPlaying() })
    }

    @Test
    fun anExpiredOssUrlIsResignedThroughTheBackendBeforeItLoads() {
        start()
        val base = System.getProperty("squirrel.baseUrl")!!.trimEnd('/')
        val stale = "$base/oss/mp3/rain.wav?Expires=1000&Signature=stale"
        val before = Backend.server.requests.size
        httpClient.newCall(Request.Builder().url(stale).build()).execute().use { response ->
            assertEquals(200, response.code)
            assertTrue(response.body!!.bytes().size > 44)
        }
        assertTrue(Backend.server.requests.drop(before).any { it.startsWith("POST /api/audio/getOssFileUrl") })
        // The url signed then (Expires in seconds, an hour on) serves the next loads unsigned again.
        val again = Backend.server.requests.size
        httpClient.newCall(Request.Builder().url(stale).build()).execute().use { assertEquals(200, it.code) }
        assertTrue(Backend.server.requests.drop(again).none { it.startsWith("POST /api/audio/getOssFileUrl") })
    }
}
