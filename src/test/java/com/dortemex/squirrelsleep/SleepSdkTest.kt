/*
 * Runs the sleep SDK on Robolectric against the Bedroom fake, which owns the clock, the sound the
 * microphone hears and the accelerometer readings. setUp wipes stored sleep data, signs out, sets
 * Bedroom's clock to bedtime and grants the microphone before each test builds a fresh repository.
 * Tests move the clock and play sound or readings, then turn the SDK's callbacks into return
 * values through await, which polls with Bedroom.waitFor. Stored movement and session rows are
 * read straight from AppDatabase with SQL. The apnea tests drive ApneaDetector directly with a
 * TensorFlow Lite classifier.
 */
package com.dortemex.squirrelsleep

import android.Manifest
import android.app.Application
import android.graphics.BitmapFactory
import apnea.ApneaDetector
import apnea.ApneaEvent
import apnea.ApneaSeverity
import androidx.test.core.app.ApplicationProvider
import app.sleep2.SleepMonitor
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.dortemex.squirrelsleep.Bedroom.Companion.HUM
import com.dortemex.squirrelsleep.Bedroom.Companion.SILENCE
import com.dortemex.squirrelsleep.Bedroom.Companion.SNORE
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.util.XzPref
import com.dortemex.squirrelsleep.home.repository.HomeSleepMonitorRepository
import com.sz.sleep.api.SleepMonitorApi
import com.sz.sleep.api.entity.AudioEvent
import com.sz.sleep.api.entity.HistoryQueryResult
import com.sz.sleep.api.entity.MonitoringResult
import com.sz.sleep.api.entity.MonitoringState
import com.sz.sleep.api.entity.SleepReport
import com.sz.sleep.api.entity.SleepStatusEnum
import com.sz.sleep.api.entity.upload.SleepAllInfo
import com.sz.sleep.internal.database.AppDatabase
import entity.SleepAcc
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPowerManager
import org.tensorflow.lite.task.audio.classifier.AudioClassifier
import recordsound.RecordSoundBean
import java.io.File
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The sleep monitoring SDK as the app calls it (HomeSleepMonitorRepository, else SleepMonitorApi):
 * starting, detection from the microphone and the accelerometer, stopping with the report, the
 * history; then the rules the report rests on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The SDK's classes that read System.currentTimeMillis() are instrumented, so that they read
// Robolectric's clock: a night passes in seconds, and the 30-minute bound, the sleep-onset watch
// and the one-reading-a-second accelerometer all run on the clock the tests move.
@Config(instrumentedPackages = ["app.sleep", "apnea.", "analysis.", "storage.", "com.sz.sleep.api.SleepMonitorApi", "com.sz.sleep.internal.func."])
class SleepSdkTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val bedroom = Bedroom(app)
    private lateinit var repository: HomeSleepMonitorRepository

    /** 2025-06-24 22:30 local time: the night every test starts in. */
    private val bedtime = Calendar.getInstance().apply {
        set(2025, Calendar.JUNE, 24, 22, 30, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    @Before
    fun setUp() {
        Bedroom.forgetSleepData()
        // No one signed in: the repository's history keeps the records that have no saved owner.
        UserConstants.userData = null
        // Sets Bedroom's clock to bedtime, which is why a session started right after setUp
        // reports bedtime as its start time.
        bedroom.setUp(bedtime)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Built last, after the wipe, the sign-out and the permission grant, so each test gets a
        // repository that starts from an empty history.
        repository = HomeSleepMonitorRepository()
    }

    @After
    fun tearDown() {
        // Ends a session a failed test left running, so its threads don't hear the next test's room.
        repository.stopSleep { }
    }

    /**
     * Turns a callback-taking call into a plain return: the callback may run at once or on another
     * thread, and Bedroom.waitFor polls for up to 15 s. A callback that delivers null counts as no
     * result, so the test fails with "no result".
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        call { result = it }
        assertTrue("no result", bedroom.waitFor(15_000) { result != null })
        return result!!
    }

    private fun start() = assertTrue(await<MonitoringResult> { repository.startSleep(false, it) }.success)

    /**
     * Unlike start, the result is returned unchecked so tests can read a refusal's message.
     */
    private fun stop() = await<MonitoringResult> { repository.stopSleep(it) }

    private fun history() = runBlocking { repository.getAllHistorySleepRecords() }.records

    /**
     * Reads every stored movement reading in insertion order (by id); only s_id, time and acc are
     * read, and the third constructor argument is passed as null.
     */
    private fun movementRows(): List<SleepAcc> =
        AppDatabase.instance!!.openHelper.readableDatabase.query("SELECT s_id, time, acc FROM SleepAcc ORDER BY id").use { c ->
            generateSequence { if (c.moveToNext()) SleepAcc(c.getLong(0), c.getLong(1), null, c.getDouble(2)) else null }.toList()
        }

    /**
     * The session row is the one whose time equals bedtime; the assertion fails the test if no
     * session was saved under that start time.
     */
    private fun sessionRowId(): Long =
        AppDatabase.instance!!.openHelper.readableDatabase.query("SELECT id FROM Sleep WHERE time = ?", arrayOf<Any>(bedtime)).use { c ->
            assertTrue(c.moveToFirst())
            c.getLong(0)
        }

    /**
     * The phone lies still on the bed until the SDK's onset watch (60 to 89 minutes) has run out,
     * so the next readings count as asleep; then readings everyMs apart, x from x(i), until count
     * movement rows are stored. The next reading waits until the onset one has been judged, so
     * that it counts as the first reading after the onset.
     */
    private fun fallAsleepAndMove(count: Int, everyMs: Long, x: (Int) -> Float) {
        // 91 minutes is past the longest onset watch of 89, so the watch has ended whatever length
        // it picked.
        bedroom.advance(91 * 60_000L)
        bedroom.move(0f)
        // The repository keeps its SleepMonitorApi in a private field, so reflection is the only
        // way to reach the session's sleep helper.
        val api = HomeSleepMonitorRepository::class.java.getDeclaredField("sleepMonitorApi")
            .apply { isAccessible = true }.get(repository) as SleepMonitorApi
        // sleepTime stays 0 until the onset has been judged; the readings below must come after
        // it.
        assertTrue("no sleep onset", bedroom.waitFor { api.getMonitoringSession()!!.sleepObserver!!.sleepHelper.sleepTime != 0L })
        var i = 0
        // One reading per pass; check fails the test after count + 3 passes, so readings that are
        // never stored end the loop instead of hanging it.
        while (movementRows().size < count) {
            check(i < count + 3) { "movement readings are not stored" }
            val before = movementRows().size
            bedroom.advance(everyMs)
            bedroom.move(x(i++))
            // The waitFor result is ignored: a reading that stores no row just costs one pass of
            // the cap.
            bedroom.waitFor(5_000) { movementRows().size > before }
        }
    }

    @Test
    fun startingNeedsRecordAudioAndTheStatesReachTheListener() {
        // With the microphone refused, the repository answers through the callback with success
        // false instead of starting.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val refused = await<MonitoringResult> { repository.startSleep(false, it) }
        assertFalse(refused.success)
        assertEquals("缺少录音权限，请先授权", refused.message)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A second API object, used directly because the state listener is set on SleepMonitorApi
        // itself.
        val api = SleepMonitorApi(app)
        val states = mutableListOf<MonitoringState>()
        api.setStateListener { states.add(it) }
        val started = await<MonitoringResult> { api.startMonitoring(false, it) }
        assertTrue(started.success)
        assertEquals(bedtime, (started.data as SleepAllInfo).startTimeMillis)
        // States may arrive on another thread, so the test waits until two have come before
        // comparing.
        bedroom.waitFor { states.size == 2 }
        assertEquals(listOf(MonitoringState.STARTING, MonitoringState.MONITORING), states)
        // The latest wake lock is the one taken when recording began; it is checked again after
        // the stop.
        val recordingWakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(recordingWakeLock.isHeld)
        assertEquals(MonitoringState.MONITORING, api.getMonitoringState())

        // The finally stops the session even if the second start's assertion fails.
        try {
            assertEquals("监测已在进行中", await<MonitoringResult> { api.startMonitoring(false, it) }.message)
        } finally {
            await<MonitoringResult> { api.stopMonitoring(it) }
        }
        bedroom.waitFor { states.size == 4 }
        assertEquals(listOf(MonitoringState.STOPPING, MonitoringState.STOPPED), states.drop(2))
        // The CPU is let sleep again once the recording stops.
        assertFalse(recordingWakeLock.isHeld)
        api.release()
    }

    @Test
    fun aSnoreIsSavedAsAClipWithItsWaveAndMovementAfterSleepOnsetIsStored() {
        val events = CopyOnWriteArrayList<AudioEvent>()
        repository.setOnAudioDetectedListener { events.add(it) }
        start()
        // A first still reading, so later readings have one to be compared with.
        bedroom.move(0f)

        // Three seconds of snoring and then silence, so the detector hears the snore end and
        // closes exactly one clip.
        bedroom.sound = SNORE
        bedroom.listen(3_000)
        bedroom.sound = SILENCE
        assertTrue("no clip", bedroom.waitFor(20_000, live = true) { events.isNotEmpty() })
        val clip = events.single()
        assertEquals("Snoring", clip.typeName)
        assertTrue(clip.path.endsWith(".aac"))
        assertEquals(File(clip.path).length(), clip.size)
        assertTrue(clip.size > 0)
        // The waveform is a PNG saved beside the clip under the same name.
        val wave = File(clip.path.replace(".aac", ".png")).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(600, wave.width)

        // Readings alternate 0.5 and 0, starting from the still 0 at onset, so each differs from
        // the one before by 0.5: 0 to 0.5, 0.5 to 0, 0 to 0.5.
        fallAsleepAndMove(3, 1_000) { if (it % 2 == 0) 0.5f else 0f }
        val rows = movementRows()
        // Each of the three rows is tied to the one session row started at bedtime.
        assertEquals(List(3) { sessionRowId() }, rows.map { it.s_id })
        // 0.5 m/s² of change in a second: a force of 5 on the SDK's scale.
        rows.forEach { assertEquals(5.0, it.acc, 1e-3) }
        stop()
    }

    @Test
    fun stoppingAfterANightBuildsTheReportWithStagesScoreAndSoundsAndStoresItByDate() {
        bedroom.sound = HUM
        start()
        bedroom.move(0f)
        // Waits until the recorder has been read twice, so the hum is measured before the clock
        // jumps by minutes.
        assertTrue(bedroom.waitFor(5_000, live = true) { bedroom.recorderReads >= 2 })
        // Forty still readings ten minutes apart make a night of over seven hours of stored
        // movement.
        fallAsleepAndMove(40, 10 * 60_000L) { 0f }
        // Five more minutes after the last reading: the total is measured to the stop, not to the
        // last movement.
        bedroom.advance(5 * 60_000L)
        val end = bedroom.now

        val report = stop().data as SleepReport
        assertEquals(end - bedtime, report.totalSleepDuration)
        // The night is split into 20 stages, as the stage test below shows for a hand-built night.
        assertEquals(20, report.sleepList.size)
        // The first stage is stamped with the first movement reading's time, in seconds.
        assertEquals(movementRows().first().time / 1000, report.sleepList.first().timeStamp)
        val stageValues = listOf(SleepStatusEnum.DEEP, SleepStatusEnum.LIGHT, SleepStatusEnum.WAKE).map { it.value }
        assertTrue(report.sleepList.all { it.value in stageValues })
        assertTrue(report.score in 1..90)
        assertTrue(report.sleepAllInfo.noiseList.isNotEmpty())
        assertTrue(report.sleepAllInfo.noiseList.all { it.decibel > 0 })
        assertTrue(report.sleepAllInfo.environmentSounds.isNotEmpty())

        val stored = history().single()
        assertEquals("2025-06-24", stored.date)
        // The record is keyed by its start date and time to the minute, and dated by the start
        // date.
        assertEquals("sleep_data_2025-06-24 22:30", stored.key)
        assertEquals(report.score, stored.score)
    }

    @Test
    fun historyIsQueriedByDateAndRangeTheCurrentReportReadAndRecordsDeletedAndRestored() {
        val api = SleepMonitorApi(app)
        // Builds a night's upload JSON; the millisecond fields are parsed from the same strings,
        // so the text and numeric times agree.
        fun night(start: String, end: String, score: Int) = GsonUtils.toJson(SleepAllInfo().apply {
            startTime = start
            endTime = end
            startTimeMillis = TimeUtils.string2Millis(start)
            endTimeMillis = TimeUtils.string2Millis(end)
            this.score = score
        })
        // From 23:00 to 07:00 the next morning: 8 hours, the difference of the two millisecond
        // values.
        val restored = await<MonitoringResult> { api.restoreFromJson(night("2025-06-20 23:00:00", "2025-06-21 07:00:00", 70), it) }
        assertEquals(8 * 3_600_000L, (restored.data as SleepReport).totalSleepDuration)
        assertTrue(await<MonitoringResult> { api.restoreFromJson(night("2025-06-22 22:30:00", "2025-06-23 06:00:00", 60), it) }.success)
        // An end before the start is refused with a message and not stored.
        val backwards = await<MonitoringResult> { api.restoreFromJson(night("2025-06-23 23:00:00", "2025-06-23 22:00:00", 50), it) }
        assertEquals("睡眠结束时间必须晚于开始时间", backwards.message)

        val onDate = await<HistoryQueryResult> { api.getHistorySleepRecordsByDate("2025-06-20", it) }
        assertEquals(listOf("sleep_data_2025-06-20 23:00"), onDate.records.map { it.key })
        val inRange = await<HistoryQueryResult> { api.getHistorySleepRecordsByDateRange("2025-06-20", "2025-06-22", it) }
        // The range includes both end dates and is listed newest first.
        assertEquals(listOf("2025-06-22", "2025-06-20"), inRange.records.map { it.date })
        // The 60-score night ends inside this range but starts the evening before it, so records
        // are matched by start date only.
        assertEquals(0, await<HistoryQueryResult> { api.getHistorySleepRecordsByDateRange("2025-06-23", "2025-06-30", it) }.count)
        // The whole history is listed newest first as well: the 60-score night, then the 70-score
        // one.
        assertEquals(listOf(60, 70), history().map { it.score })
        // A single record is found by its key's date and start time to the minute.
        assertEquals(70, (await<MonitoringResult> { api.getSleepRecordByDate("2025-06-20 23:00", it) }.data as SleepReport).score)

        // The session is started through the repository, yet the separate api object returns its
        // report: both reach the same current session.
        start()
        val current = await<MonitoringResult> { api.getCurrentReport(it) }.data as SleepReport
        assertEquals(bedtime, current.sleepAllInfo.startTimeMillis)
        stop()

        // Deleting uses the same minute-precision start key as the lookup above.
        assertTrue(await<MonitoringResult> { api.deleteHistoryRecord("2025-06-20 23:00", it) }.success)
        assertEquals(listOf("2025-06-22"), history().map { it.date })
    }

    @Test
    fun stagesComeFromTheMovementInEachTwentiethOfTheNight() {
        // 20 stretches of 8 readings a minute apart: lying still, a twitch, a turn, getting up.
        val jolts = listOf(0.0, 10.0, 20.0, 80.0)
        val night = ArrayList<SleepAcc>()
        // 160 readings one minute apart; only the first of each eight carries a jolt, cycling
        // through the four sizes, so a stretch is still or jolted once.
        for (stretch in 0 until 20) for (i in 0 until 8) {
            val time = bedtime + (stretch * 8 + i) * 60_000L
            night.add(SleepAcc(1, time, null, if (i == 0) jolts[stretch % 4] else 0.0))
        }
        // Called directly on the movement list, without a session or the database.
        val stages = SleepMonitor.classifySleepStages(night)
        // Jolts of 0 and 10 get the same label, 20 a second and 80 a third, repeating five times
        // over the 20 stretches.
        assertEquals(List(5) { listOf("深睡", "深睡", "浅睡", "清醒") }.flatten(), stages.map { it.stage })
        // Each stage starts at its stretch's first reading, in seconds.
        assertEquals(List(20) { (bedtime + it * 8 * 60_000L) / 1000 }, stages.map { it.time })
    }

    @Test
    fun anApneaIsAQuietGapOfTenToFiftySecondsBetweenSnores() {
        // The third value is the 20-second gap, from the end of its snore to the start of the
        // closing snore.
        val (detector, events, gap) = apneaNight()
        // Only the 20-second gap counts; the event spans the snores on both sides of it.
        val apnea = events.single()
        // A 20 s gap is judged moderate; the 5 s gap is too short and the 60 s gap too long to
        // count.
        assertEquals(ApneaSeverity.MODERATE, apnea.severity)
        assertTrue(apnea.startTime < gap.first && apnea.endTime > gap.second)
        // With recording on, the apnea's clip is kept in the detector's record bean and exists on
        // disk.
        assertTrue(File(detector.recordBean!!.apnea.single().audioPath).exists())
    }

    @Test
    fun withRecordingSwitchedOffAnApneaIsCountedButNoClipSaved() {
        // This preference switches clip saving off; the finally switches it back on so later tests
        // save clips.
        XzPref.get().putBoolean("__sleep_can_record_", false)
        try {
            val (detector, events) = apneaNight()
            assertEquals(1, events.size)
            // The callback still reports the apnea, but no clip is added to the record bean.
            assertTrue(detector.recordBean!!.apnea.isEmpty())
        } finally {
            XzPref.get().putBoolean("__sleep_can_record_", true)
        }
    }

    /** Snores with quiet gaps of 5, 60 and 20 s between them: the detector, its events and the 20 s gap. */
    private fun apneaNight(): Triple<ApneaDetector, List<ApneaEvent>, Pair<Long, Long>> {
        val detector = ApneaDetector(app)
        // Up to five labels a frame, each scoring at least 0.1, from the sn.tflite model in the
        // test assets.
        val options = AudioClassifier.AudioClassifierOptions.builder().setMaxResults(5).setScoreThreshold(0.1f).build()
        detector.classifier = AudioClassifier.createFromFileAndOptions(app, "sn.tflite", options)
        detector.tensorAudio = detector.classifier!!.createInputTensorAudio()
        // A fresh bean, so the clips it gathers belong to this night only.
        detector.recordBean = RecordSoundBean()
        val events = CopyOnWriteArrayList<ApneaEvent>()
        detector.callback = { events.add(it) }
        assertTrue(detector.startDetection())

        // Two seconds of silence first, so the night does not start on a snore.
        bedroom.play(SILENCE, 2_000)
        var gapStart = 0L
        // Each pass plays a 4 s snore and then one gap; gapStart is overwritten each time, so
        // after the loop it marks the start of the last, 20 s gap.
        for (gap in listOf(5_000L, 60_000L, 20_000L)) {
            bedroom.play(SNORE, 4_000)
            gapStart = bedroom.now
            bedroom.play(SILENCE, gap)
        }
        val gapEnd = bedroom.now
        // The closing snore ends the 20 s gap, and the silence after it gives the detector time to
        // report before waiting up to 5 s.
        bedroom.play(SNORE, 4_000)
        bedroom.play(SILENCE, 5_000)
        assertTrue("no apnea", bedroom.waitFor(5_000) { events.isNotEmpty() })
        detector.stopDetection()
        return Triple(detector, events, gapStart to gapEnd)
    }

    @Test
    fun stoppingBeforeThirtyMinutesGivesNoReportAndAtThirtyItDoes() {
        start()
        // One millisecond short of 30 minutes, the shortest run that is refused.
        bedroom.advance(30 * 60_000L - 1)
        val early = stop()
        assertFalse(early.success)
        assertEquals("监测时长不足30分钟，无法生成有效报告", early.message)
        assertNull(early.data)
        // A refused stop stores nothing in the history.
        assertTrue(history().isEmpty())

        start()
        // Exactly 30 minutes is accepted: the bound includes 30 minutes, and the reported length
        // is the full 30 minutes in milliseconds.
        bedroom.advance(30 * 60_000L)
        val report = stop().data as SleepReport
        assertEquals(30 * 60_000L, report.totalSleepDuration)
        assertEquals(1, history().size)
    }
}
