/*
 * Drives the app from launch through the Report tab and checks what it shows. Nights are stored
 * through sleptNight or a live Bedroom session. The tests then move between tabs, the calendar and
 * previous / next, and read the result from visible texts, toasts, view id names and the text the
 * trend charts draw. setUp clears static state before each test and closeApp closes every screen
 * after it. The AdtsExtractor shadow gives recorded clips a length. Every test must call openHome
 * first, because that is what sets screen.
 */
package com.dortemex.squirrelsleep

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.media.MediaExtractor
import android.media.MediaFormat
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.dortemex.squirrelsleep.Bedroom.Companion.SILENCE
import com.dortemex.squirrelsleep.Bedroom.Companion.SNORE
import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.base.view.calendar.CalendarView
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.network.RetrofitClient
import com.dortemex.squirrelsleep.home.HomeActivity
import com.dortemex.squirrelsleep.home.model.SetUserInfoRequest
import com.dortemex.squirrelsleep.home.repository.UserInfoRepository
import com.dortemex.squirrelsleep.home.service.UserInfoService
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment
import com.dortemex.squirrelsleep.home.ui.report.SleepAnalysisFragment
import com.dortemex.squirrelsleep.home.ui.report.SleepSoundFragment
import com.dortemex.squirrelsleep.home.ui.report.chart.SleepTrendsView
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MineInformationViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SleepSoundViewModel
import com.dortemex.squirrelsleep.login.LoginActivity
import com.google.android.material.tabs.TabLayout
import com.mobile.auth.gatewayauth.LoginAuthActivity
import com.sz.sleep.api.SleepMonitorApi
import com.sz.sleep.api.entity.AudioEvent
import com.sz.sleep.api.entity.SleepAudio
import com.sz.sleep.api.entity.SleepStatusEnum
import com.sz.sleep.api.entity.upload.SleepAllInfo
import com.sz.sleep.api.entity.upload.SleepStage
import com.sz.sleep.api.util.Metrics
import com.sz.sleep.api.util.SleepUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking

/**
 * The Report tab (报告) as a user reaches it from the app's start: the daily report of a night
 * with previous / next and the calendar, its analysis cards, the night's sounds, the trends over
 * a range; then the rules they rest on: the sample report when there is no record, the VIP masks,
 * the over-24-hour warning, the sleep age.
 *
 * Nights are stored the way the app stores them: a monitoring session through the sleep
 * monitor's view model (the Sleep tab's calls), or the SDK's restoreFromJson answering the same
 * callback the app hands to a stopping session, which keeps the report and marks its owner.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// As in SleepSdkTest: the SDK's clock is Robolectric's, so a session's night passes in seconds.
@Config(
    instrumentedPackages = ["app.sleep", "apnea.", "analysis.", "storage.", "com.sz.sleep.api.SleepMonitorApi", "com.sz.sleep.internal.func."],
    shadows = [ReportTabTest.AdtsExtractor::class]
)
class ReportTabTest {
    /**
     * The host's part: Robolectric's MediaExtractor knows only tracks registered beforehand, so
     * the SDK could not read a clip's length. This one reads an ADTS (.aac) file's frame headers,
     * as a device's extractor does: one audio track, 1024 samples for each raw data block.
     */
    @Implements(MediaExtractor::class)
    class AdtsExtractor : ShadowMediaExtractor() {
        /**
         * The track is added before the super call, so the shadow already knows the path when it
         * opens it. A file that cannot be read, or is not ADTS, adds nothing and falls through
         * unchanged.
         */
        @Implementation
        override fun setDataSource(path: String) {
            runCatching { adtsFormat(File(path).readBytes()) }.getOrNull()?.let {
                addTrack(DataSource.toDataSource(path), it, ByteArray(0))
            }
            super.setDataSource(path)
        }

        /**
         * Walks the file from frame to frame, adding up the raw data blocks. The rate and the
         * channel count come from the last header read.
         */
        private fun adtsFormat(bytes: ByteArray): MediaFormat? {
            val rates = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)
            fun at(i: Int) = bytes[i].toInt() and 0xFF
            var i = 0
            var blocks = 0L
            var rate = 0
            var channels = 0
            // A header needs at least 7 bytes. Its first byte must be all ones and its second byte
            // must have the top four bits set, so the walk stops at the file's end or at the first
            // non-header byte.
            while (i + 7 <= bytes.size && at(i) == 0xFF && at(i + 1) and 0xF0 == 0xF0) {
                // The rate is a four-bit index into rates, taken from bits of the third byte.
                rate = rates[(at(i + 2) shr 2) and 0x0F]
                // The channel count is three bits: one from the third byte and two from the
                // fourth.
                channels = ((at(i + 2) and 0x01) shl 2) or (at(i + 3) shr 6)
                // The frame length is 13 bits spread over the fourth to sixth bytes, and it counts
                // the header itself.
                val length = ((at(i + 3) and 0x03) shl 11) or (at(i + 4) shl 3) or (at(i + 5) shr 5)
                // The low two bits of the seventh byte hold the number of blocks minus one.
                blocks += (at(i + 6) and 0x03) + 1
                // A length under 7 would not move i past the header, so the walk stops here
                // instead of looping on the same bytes.
                if (length < 7) break
                i += length
            }
            // When no header is found there is no format, and setDataSource adds no track.
            if (blocks == 0L) return null
            return MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels).apply {
                // The duration in microseconds is the sample count over the rate. For example, 43
                // blocks at 44100 Hz gives 43 * 1024 * 1000000 / 44100 = 998458 µs.
                setLong(MediaFormat.KEY_DURATION, blocks * 1024 * 1_000_000 / rate)
            }
        }
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Set by openHome. The helpers read it, so they only work after a test has opened home.
     */
    private lateinit var screen: AppScreen

    @After
    fun closeApp() = AppScreen.closeAll()

    @Before
    fun setUp() {
        Bedroom.forgetSleepData()
        // The signed-in user is kept in a static too: each test starts as the device's guest.
        UserConstants.userData = null
        // Days are local ones (the calendar's, the report's): a phone in UTC+8, not the host's UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app, agrees to the privacy terms and waits for home with its guest user. */
    private fun openHome(): HomeActivity {
        screen = AppScreen().launch()
        assertTrue(screen.tap("同意"))
        // Home alone is not enough: the wait also needs userData, because the guest sign-in fills
        // it in separately.
        assertTrue(screen.waitFor(15_000) { screen.activity is HomeActivity && UserConstants.userData != null })
        return screen.activity as HomeActivity
    }

    /**
     * Scoped to the activity, so every call returns the same instance, whose callback and flows
     * the app itself uses.
     */
    private fun trendsOf(home: HomeActivity) = ViewModelProvider(home)[HomeSleepTrendsViewModel::class.java]

    private fun millis(time: String) = TimeUtils.string2Millis(time)

    /** A stored night, as restoreFromJson takes it, handed to the app's own result callback. */
    private fun sleptNight(
        home: HomeActivity, start: String, end: String, score: Int, efficiency: Int = 85,
        stages: List<SleepStage> = emptyList(), snores: List<SleepAudio> = emptyList()
    ) {
        // Both the string and the millisecond forms of start and end are filled in from the same
        // text.
        val night = SleepAllInfo().apply {
            startTime = start
            endTime = end
            startTimeMillis = millis(start)
            endTimeMillis = millis(end)
            this.score = score
            sleepEfficiency = efficiency
            sleepList = stages.toMutableList()
            snoreAudioList = snores.toMutableList()
        }
        var ok = false
        // The app's own callback is fetched first and then forwarded to, so the app handles the
        // stored night as it would after a stopping session.
        val appCallback = trendsOf(home).monitoringCallback
        SleepMonitorApi(app).restoreFromJson(GsonUtils.toJson(night)) { ok = it.success; appCallback(it) }
        // This assertion only holds if the callback ran before restoreFromJson returned.
        assertTrue(ok)
        screen.idle()
    }

    /** The tab whose label is text. */
    private fun tabView(text: String): TabLayout.TabView {
        // The match is on the exact label text. The error shows every visible text to help find a
        // mismatch.
        val label = screen.views().filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }
            ?: error("no tab $text in ${screen.texts()}")
        var view: View = label
        // Climbs the parents until the tab view is reached, so text must be the label of a tab.
        while (view !is TabLayout.TabView) view = view.parent as View
        return view
    }

    /** Taps the tab whose label is text: the tab's own view, as a finger on the label would. */
    private fun tapTab(text: String) {
        tabView(text).performClick()
        screen.idle(600)
    }

    /**
     * Goes to the Report tab: after a night, from the prompt the Sleep tab shows when a report is
     * made ("查看报告"); else by the bottom tab.
     */
    private fun openReport(home: HomeActivity) {
        // Waits up to a second for the prompt. If it appears, the tap must succeed. If not, the
        // bottom tab is used.
        if (screen.waitFor(1_000) { visible("查看报告") }) assertTrue(screen.tap("查看报告")) else tapTab("报告")
        // The tab counts as open only once the analysis fragment is resumed, not just added.
        assertTrue(screen.waitFor { fragments(home.supportFragmentManager).any { it is SleepAnalysisFragment && it.isResumed } })
        screen.idle(300)
    }

    private fun viewById(idName: String): View? = screen.views().firstOrNull { screen.idName(it) == idName }

    /**
     * The cast fails when there is no calendar label, which is the case with the sample report.
     */
    private fun dateLabel() = (viewById("tvCalendar") as TextView).text.toString()

    /**
     * Matches a whole text only, not a part of one.
     */
    private fun visible(text: String) = screen.texts().contains(text)

    /** Whether a toast with this text was shown (plain toasts and utilcode's view toasts). */
    private fun toasted(text: String): Boolean = ShadowToast.showedToast(text) ||
        shadowOf(app).shownToasts.any { toast ->
            @Suppress("DEPRECATION")
            toast.view?.let { view -> descendants(view).any { it is TextView && it.text.toString() == text } } == true
        }

    /** The headers the trend charts draw above their curves. */
    private fun chartHeaders(): List<String> = screen.views().filterIsInstance<SleepTrendsView>().flatMap { chart ->
        val drawn = mutableListOf<String>()
        // The canvas records each string as it is drawn and still draws it. The bitmap is at least
        // 1 × 1 because createBitmap rejects a zero size.
        val canvas = object : Canvas(Bitmap.createBitmap(maxOf(chart.width, 1), maxOf(chart.height, 1), Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn += text
                super.drawText(text, x, y, paint)
            }
        }
        chart.draw(canvas)
        // Only the range headers are kept, and they all begin with "近".
        drawn.filter { it.startsWith("近") }
    }

    /**
     * While this text is visible, at least one card is still masked.
     */
    private val maskText = "开通VIP，查看完整睡眠报告>>"

    /**
     * From a masked card: a guest is sent to log in first (by SMS code, with the privacy agreed);
     * then the card opens the membership center, where a code is redeemed; the masks lift.
     */
    private fun becomeVipFromMask() {
        // On the first tap the user is still a guest, so the mask leads to the login screen.
        assertTrue(screen.tap("vMask"))
        assertTrue(screen.waitFor { screen.activity is LoginAuthActivity })
        // A number of this test's own, not the device's one-key number that other tests sign in with.
        assertTrue(screen.tap("iv_phone"))
        // Not asserted: the tap may find nothing.
        screen.tap("vPrivacy")
        screen.type("etCode", screen.gainCode(newMobile()))
        assertTrue(screen.tap("btnLogin"))
        // Login is finished only when the user data holds status 2 and every LoginActivity opened
        // is finishing, so the next tap lands on the report again.
        assertTrue(screen.waitFor { UserConstants.userData?.userStatus == 2 && screen.opened.filterIsInstance<LoginActivity>().all { it.isFinishing } })

        // The same mask, now tapped by a signed-in user, opens the membership center.
        assertTrue(screen.tap("vMask"))
        assertTrue(screen.waitFor { centerOpen() })
        assertTrue(screen.tap("vCoupon"))
        // The code is registered on the backend before it is submitted, so the redemption can find
        // it.
        Backend.server.addRedeemCode("SLEEP3DAYS", 3)
        assertTrue(screen.type("etCode", "SLEEP3DAYS"))
        assertTrue(screen.tap("btnRedemption"))
        assertTrue(screen.waitFor { toasted("兑换成功") })
        // Back from the membership center to the report, now open.
        screen.back()
        assertTrue(screen.waitFor { !centerOpen() })
        // Waiting for the mask text to go away shows that the report has picked up the new
        // membership.
        assertTrue(screen.waitFor { !visible(maskText) })
    }

    /**
     * The center counts as open if any opened home screen has the dialog fragment added.
     */
    private fun centerOpen() = screen.opened.filterIsInstance<HomeActivity>().any { home ->
        fragments(home.supportFragmentManager).any { it is DialogMembershipCenterFragment && it.isAdded }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    fun theDailyReportShowsTheLatestNightAndPrevNextAndTheCalendarChooseAnother() {
        val home = openHome()
        // The nights start on the 20th, 22nd and 23rd, so no night starts on the 21st. The newest
        // night is shown first.
        sleptNight(home, "2025-06-20 23:00:00", "2025-06-21 07:00:00", 70)
        sleptNight(home, "2025-06-22 22:30:00", "2025-06-23 06:00:00", 60)
        sleptNight(home, "2025-06-23 23:10:00", "2025-06-24 06:40:00", 80)
        openReport(home)

        assertTrue(dateLabel().startsWith("2025 - 06 - 23"))
        assertFalse(visible("示例"))
        assertTrue(screen.tap("vCalendarPrev"))
        assertTrue(screen.waitFor { dateLabel().startsWith("2025 - 06 - 22") })
        // The condition never holds, so this is a plain 400 ms pause that spaces the taps apart.
        // Its result is ignored.
        screen.waitFor(400) { false }
        // Previous moves between stored nights, so it skips the 21st and goes from the 22nd to the
        // 20th.
        assertTrue(screen.tap("vCalendarPrev"))
        assertTrue(screen.waitFor { dateLabel().startsWith("2025 - 06 - 20") })
        screen.waitFor(400) { false }
        assertTrue(screen.tap("vCalendarPrev"))
        // At the oldest night, previous only shows a toast, and the label stays the same.
        assertTrue(screen.waitFor { toasted("没有更多了") })
        assertTrue(dateLabel().startsWith("2025 - 06 - 20"))
        screen.waitFor(400) { false }
        assertTrue(screen.tap("vCalendarNext"))
        assertTrue(screen.waitFor { dateLabel().startsWith("2025 - 06 - 22") })

        // The calendar marks the nights and opens the one tapped; a day without one says so.
        assertTrue(screen.tap("tvCalendar"))
        assertTrue(screen.waitFor { screen.views().any { it is CalendarView } })
        calendarDay(23).performClick()
        assertTrue(screen.waitFor { dateLabel().startsWith("2025 - 06 - 23") })
        screen.waitFor(400) { false }
        // The 21st has no night, so the calendar shows a toast and the report stays on the 23rd.
        calendarDay(21).performClick()
        assertTrue(screen.waitFor { toasted("所选日期无睡眠报告哦") })
        assertTrue(dateLabel().startsWith("2025 - 06 - 23"))
        assertTrue(screen.tap("iv_close"))
        assertTrue(screen.waitFor { screen.views().none { it is CalendarView } })
    }

    /** The cell of day in the month page the calendar shows. */
    private fun calendarDay(day: Int): TextView {
        val calendar = screen.views().filterIsInstance<CalendarView>().first()
        // The visible month page is the view holder at the pager's current item, inside the
        // RecyclerView that is the pager's first child.
        val pager = descendants(calendar).filterIsInstance<ViewPager2>().first()
        val pages = pager.getChildAt(0) as RecyclerView
        val page = pages.findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        // Takes the first cell whose text is the day number.
        return descendants(page).filterIsInstance<TextView>().first { it.text.toString() == "$day" }
    }

    @Test
    fun theAnalysisShowsTheNightsScoreEfficiencySummaryAndSnoring() {
        val home = openHome()
        val start = millis("2025-06-23 23:00:00")
        val stages = listOf(
            SleepStage(2, start / 1000, 60), SleepStage(1, start / 1000 + 3600, 120),
            SleepStage(5, start / 1000 + 3 * 3600, 30), SleepStage(2, start / 1000 + 7 * 1800, 270)
        )
        // The loudness values 45, 56 and 72 dB average 173 / 3 ≈ 57.7, which shows as 58.
        val snores = listOf(45.0, 56.0, 72.0).mapIndexed { i, db ->
            SleepAudio(start + (i + 1) * 3_600_000L, "", 40_000, "", 0, 2, db, "")
        }
        // The score is 76 and the efficiency 88. The night runs from 23:00 to 07:00, the 8 h the
        // summary states.
        sleptNight(home, "2025-06-23 23:00:00", "2025-06-24 07:00:00", 76, 88, stages, snores)
        openReport(home)

        val texts = screen.texts()
        assertTrue(texts.contains("76"))
        assertTrue(texts.contains("88%"))
        assertTrue(texts.any { it.contains("1.您在2025-06-23 23:00:00开始入睡，于2025-06-24 07:00:00结束睡眠，总睡眠时长为8h，属于适合的睡眠情况。") })
        assertTrue(texts.any { it.contains("2.监测到打鼾时长为2min ， 属于 正常范围。") })
        // Further down, the respiratory card.
        val cards = fragments(home.supportFragmentManager).filterIsInstance<SleepAnalysisFragment>().single()
        (descendants(cards.requireView()).first { it is RecyclerView } as RecyclerView).scrollToPosition(2)
        // One snore in each loudness band (quiet, common, loud), moderate on average (58 dB).
        assertTrue(screen.waitFor { screen.texts().let { it.count { t -> t == "33%" } == 3 && it.contains("中度") } })
    }

    /**
     * The bedtimes, 23:00 and 22:30, average 22:45. The wake times, 07:00 and 06:00, average
     * 06:30.
     */
    @Test
    fun trendsChartTheStoredNightsOverTheChosenRange() {
        val home = openHome()
        sleptNight(home, "2025-06-20 23:00:00", "2025-06-21 07:00:00", 70)
        sleptNight(home, "2025-06-22 22:30:00", "2025-06-23 06:00:00", 60)
        openReport(home)
        tapTab("趋势")
        assertTrue(screen.waitFor { chartHeaders().isNotEmpty() })

        val headers = chartHeaders()
        assertTrue(headers.toString(), headers.contains("近7日的报告中，您平均就寝时间为：22:45"))
        assertTrue(headers.toString(), headers.contains("近7日的报告中，您平均起床时间为：06:30"))
        assertFalse(visible("示例"))
        // The same two nights fall within 30 days too, so the averages do not change.
        tapTab("近30天")
        assertTrue(screen.waitFor { chartHeaders().contains("近30日的报告中，您平均就寝时间为：22:45") })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone's screen: the Mine tab's entries need the room
    fun theNightsSoundsListTheSessionsSnoreClipPlayItAndFavouriteIt() {
        val bedroom = Bedroom(app)
        bedroom.setUp(millis("2025-06-24 22:30:00"))
        // Granted before the app starts, so the monitoring session can record.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val home = openHome()
        val trends = trendsOf(home)

        // A night through the Sleep tab's calls: a snore, then quiet until half an hour has passed.
        val clips = CopyOnWriteArrayList<AudioEvent>()
        trends.setOnAudioDetectedListener { clips.add(it) }
        trends.startSleep()
        try {
            assertTrue(bedroom.waitFor(15_000) { trends.sleepingFlow.value })
            bedroom.move(0f)
            bedroom.sound = SNORE
            bedroom.listen(3_000)
            bedroom.sound = SILENCE
            assertTrue("no clip", bedroom.waitFor(30_000, live = true) { clips.isNotEmpty() })
            bedroom.advance(30 * 60_000L)
        } finally {
            trends.stopSleep()
        }
        assertTrue(bedroom.waitFor(15_000) { trends.stoppedState.value })
        // Exactly one clip must have been recorded; single() throws otherwise.
        val clip = clips.single()

        openReport(home)
        becomeVipFromMask()
        tapTab("睡眠声音")
        tapTab("鼾声")
        assertTrue(screen.waitFor { viewById("ivPlayPause") != null })
        val row = viewById("ivPlayPause")!!.parent as View
        // Rounds the clip's time to the nearest second, e.g. 12:00:03.600 gives 12:00:04. The
        // pattern is applied in the default time zone that setUp chose.
        val start = java.text.SimpleDateFormat("HH:mm:ss").format((clip.timeMillis + 500) / 1000 * 1000)
        assertEquals(start, (descendants(row).first { screen.idName(it) == "tvStartTime" } as TextView).text.toString())
        // (The row's wave image is decoded as a hardware bitmap, which the host cannot make.)

        // The tab counts the clip as not yet heard until it is played.
        val badge = descendants(tabView("鼾声")).first { screen.idName(it) == "tv_badge" } as TextView
        assertEquals("1", badge.text.toString())
        assertEquals(View.VISIBLE, badge.visibility)

        // Playing the clip must select the play button, set the player's path and hide the badge.
        assertTrue(screen.tap("ivPlayPause"))
        val sound = fragments(home.supportFragmentManager).filterIsInstance<SleepSoundFragment>().single()
        val player = ViewModelProvider(sound)[SleepSoundViewModel::class.java]
        assertEquals(clip.path, player.currentPath)
        assertTrue(viewById("ivPlayPause")!!.isSelected)
        assertEquals(View.GONE, badge.visibility)

        // Favouriting uploads the clip and its wave to the backend's storage; the Mine tab's
        // favourites then list the recording.
        val served = Backend.server.requests.size
        assertTrue(screen.tap("ivCancelFavorite"))
        // Two uploads are expected: the clip and its wave.
        assertTrue(screen.waitFor(15_000) { Backend.server.requests.drop(served).count { it.startsWith("PUT /sleep-stub/") } == 2 })
        tapTab("我的")
        assertTrue(screen.waitFor { visible("我的收藏") })
        // The entry's row takes the tap.
        var entry = screen.views().first { it is TextView && it.text.toString() == "我的收藏" }
        // Climbs from the label to the first ancestor with a click listener.
        while (!entry.hasOnClickListeners()) entry = entry.parent as View
        entry.performClick()
        assertTrue(screen.waitFor { visible("睡眠录音") })
        tapTab("睡眠录音")
        // The favourites list must show a row with the same start time as the clip.
        assertTrue(screen.waitFor(15_000) {
            screen.views().filter { screen.idName(it) == "tvStartTime" }.map { (it as TextView).text.toString() }.contains(start)
        })
    }

    // ---------------------------------------------------------------- rules

    @Test
    fun withoutRecordsTheTabShowsTheSampleReportMarkedAsExampleAndUnmasked() {
        val home = openHome()
        openReport(home)
        assertTrue(visible("示例"))
        // The sample report shows no calendar label, so dateLabel() cannot be used here.
        assertTrue(viewById("tvCalendar") == null)
        // The sample night (home/util/SampleReportJson.kt), open to everyone.
        assertTrue(screen.texts().containsAll(listOf("81", "89%")))
        // The sample is not masked, even for a guest.
        assertFalse(visible(maskText))

        tapTab("趋势")
        assertTrue(screen.waitFor { chartHeaders().isNotEmpty() })
        assertTrue(visible("示例"))
    }

    @Test
    fun aNonVipUserSeesTheirOwnCardsMaskedAndTheMaskSendsAGuestToLogIn() {
        val home = openHome()
        sleptNight(home, "2025-06-23 23:00:00", "2025-06-24 07:00:00", 76)
        openReport(home)
        // The user's own score shows, but the cards below it are masked.
        assertTrue(visible("76"))
        assertTrue(visible(maskText))

        // The mask opens the membership center, which a guest leaves for logging in.
        assertTrue(screen.tap("vMask"))
        assertTrue(screen.waitFor { screen.activity is LoginAuthActivity })
        // For a guest, the mask leads to login and the center never opens.
        assertFalse(centerOpen())
    }

    @Test
    fun aNightOverTwentyFourHoursWarnsOnce() {
        val home = openHome()
        // The tab is opened before any night exists, so it is already showing when the nights
        // arrive.
        tapTab("报告")
        val warning = "您的睡眠时长已超过24小时，超过常规睡眠时长较多时可能导致报告不准确，结果仅供参考。请起床时操作结束睡眠，并注意睡眠规律性。"
        sleptNight(home, "2025-06-20 23:00:00", "2025-06-21 07:00:00", 70)
        assertTrue(screen.tap("查看报告"))
        assertFalse(visible(warning))
        // This night runs from 22:00 to 23:00 the next day, 25 h in all, which is over 24 h. The
        // first night, at 8 h, was under it.
        sleptNight(home, "2025-06-22 22:00:00", "2025-06-23 23:00:00", 40)
        assertTrue(screen.waitFor { visible(warning) })
        assertTrue(screen.tap("我知道了"))
        assertFalse(visible(warning))

        // Coming back to the same night later, it stays quiet.
        assertTrue(screen.tap("vCalendarPrev"))
        assertTrue(screen.waitFor { dateLabel().startsWith("2025 - 06 - 20") })
        assertTrue(screen.tap("vCalendarNext"))
        assertTrue(screen.waitFor { dateLabel().startsWith("2025 - 06 - 22") })
        // Gives the report time to settle, so a second warning would have had time to show.
        screen.idle(600)
        assertFalse(visible(warning))
    }

    @Test
    fun theSleepAgeWaitsForTheProfileAgeAndAGuestIsSentToLogIn() {
        val home = openHome()
        // A guest's own cards are masked; the sample report (no night of their own) is open.
        openReport(home)
        // Without an age in the profile, the sleep age shows as "--".
        assertTrue(screen.tap("b7"))
        assertTrue(screen.waitFor { visible("睡眠年龄：--") })
        assertTrue(screen.tap("去填写"))
        assertTrue(screen.waitFor { screen.opened.any { it is LoginActivity } })
    }

    @Test
    fun theSleepAgeComesFromTheProfileAgeAndTheNightsMinutes() {
        val home = openHome()
        // The guest's birthday, saved elsewhere; the home page reads the profile again.
        setBirthday("1990-05-01")
        // Reads the profile again into home's view model, so the report can see the new birthday.
        ViewModelProvider(home)[MineInformationViewModel::class.java].getUserInfo()
        openReport(home)
        // The sample night: its stages' lengths are minutes.
        val night = trendsOf(home).loadSampleRecord()!!.sleepAllInfo
        val total = night.endTimeMillis - night.startTimeMillis
        val minutes = { value: Int -> night.sleepList.filter { it.value == value }.sumOf { it.minutes } }
        val wake = minutes(SleepStatusEnum.WAKE.value)
        // The age counts whole years only: the current year minus 1990.
        val metrics = Metrics(
            userAge = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990,
            totalSleepTime = (total - wake * 60_000L) / 3_600_000.0,
            deepSleepRatio = (minutes(SleepStatusEnum.DEEP.value) * 100 / (total / 60_000)).toDouble(),
            sleepEfficiency = night.sleepEfficiency.toDouble(),
            nightAwakeDuration = wake.toDouble()
        )
        // The first value the SDK returns, rounded, is the age the report should show.
        val age = SleepUtil.computeScores(metrics, false).first.roundToInt()
        assertTrue(screen.tap("b7"))
        assertTrue(screen.waitFor { visible("睡眠年龄：$age") })
        // Resets the birthday, so later tests start again without one.
        setBirthday("") // the device's guest again has none, for the other tests
    }

    private fun setBirthday(birthday: String) = runBlocking {
        val request = SetUserInfoRequest(null, null, null, birthday, null, null)
        // The flow's last emission must be a success. Every field except the birthday is left
        // null.
        assertTrue(UserInfoRepository(RetrofitClient.createService(UserInfoService::class.java)).setUserInfo(request).last() is BaseResponseResult.Success)
    }
}
