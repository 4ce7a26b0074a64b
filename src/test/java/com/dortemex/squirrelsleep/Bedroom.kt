/*
 * Simulates the sensors and audio a phone would have, all driven by Robolectric's fake clock. Each
 * AudioRecord gets a Microphone that computes from the clock how many samples are due and fills
 * them from the current sound function. play() advances the clock in 64 ms steps and waits for the
 * blocking readers to drain each step. waitFor()/listen() instead let real time drive the clock
 * for code that polls. setUp() must run before any recording starts, because it installs the audio
 * source, the AAC codec and the accelerometer binder.
 */
package com.dortemex.squirrelsleep

import analysis.MmkvStore
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioRecord
import android.os.Looper
import android.os.SystemClock
import com.sz.sleep.internal.database.AppDatabase
import com.sz.sleep.internal.func.record.service.AccelerometerService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.Instant
import java.util.concurrent.locks.LockSupport
import kotlin.math.PI
import kotlin.math.sin

/**
 * The bedroom the sleep SDK's tests run in. Robolectric's clock is the room's clock: the SDK, run
 * instrumented (see SleepSdkTest), reads System.currentTimeMillis() from it, every microphone hears [sound] at each moment of it (16000
 * samples a second, at most one second kept unread, as a device's buffer would), and the phone's
 * accelerometer reports what [move] says. It also gives the SDK what Robolectric lacks: an AAC
 * encoder and the AccelerometerService's binder.
 */
class Bedroom(private val app: Application) {
    /** What the room sounds like: a sample in [-1, 1] for each sample index of the clock. */
    @Volatile
    var sound: (Long) -> Float = SILENCE

    /**
     * One Microphone per AudioRecord. Recorder threads reach this map through the source provider
     * and play() reads it, so every access locks the map.
     */
    private val microphones = HashMap<AudioRecord, Microphone>()
    private val sensorManager get() = app.getSystemService(SensorManager::class.java)
    private lateinit var accelerometer: Sensor

    /** Reads by non-blocking recorders that got samples. */
    @Volatile
    var recorderReads = 0
        private set

    /** The room's clock. */
    val now: Long get() = SystemClock.uptimeMillis()

    /**
     * Moves the clock by the difference to the requested absolute time. For example, with now =
     * 1_000 and clock = 5_000, it advances by 4_000 ms.
     */
    fun setUp(clock: Long) {
        advance(clock - now)
        ShadowAudioRecord.setSourceProvider { record ->
            synchronized(microphones) { microphones.getOrPut(record) { Microphone(record) } }
        }
        // Hands the PCM through unchanged: enough for AacEncoder to write its frames.
        ShadowMediaCodec.addEncoder(
            "audio/mp4a-latm",
            ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) }
        )
        // The Sensor that move() sends its events as.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(accelerometer)
        // The created service's binder is registered, so the SDK's bindService for
        // AccelerometerService connects to this instance.
        val service = Robolectric.buildService(AccelerometerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, AccelerometerService::class.java), service.onBind(Intent())
        )
    }

    fun advance(ms: Long) = ShadowSystemClock.advanceBy(Duration.ofMillis(ms))

    /**
     * Runs the main looper until condition holds or timeoutMs of real time pass. When live, the
     * room's clock follows real time meanwhile, as the SDK's recorder polls in real time.
     */
    fun waitFor(timeoutMs: Long = 10_000, live: Boolean = false, condition: () -> Boolean): Boolean {
        // last marks how much real time has already been added to the clock, so each pass advances
        // only by the time elapsed since the previous pass.
        val start = realMillis()
        var last = start
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            val t = realMillis()
            if (t - start > timeoutMs) return false
            if (live) {
                advance(t - last)
                last = t
            }
            // Polls every 5 ms of real time.
            LockSupport.parkNanos(5_000_000)
        }
    }

    /** Lets ms of real time pass with the clock following. */
    fun listen(ms: Long) {
        // The condition never holds, so this always runs the full ms and returns false.
        waitFor(ms, live = true) { false }
    }

    /**
     * Plays sound for ms of the clock, one 1024-sample read at a time, each step waiting until the
     * blocking readers (ApneaDetector's) have heard it.
     */
    fun play(sound: (Long) -> Float, ms: Long) {
        this.sound = sound
        var left = ms
        // Each step is 64 ms × 16 samples/ms = 1024 samples, exactly one read of the blocking
        // reader. A request for ms = 100 runs two steps, i.e. 128 ms.
        while (left > 0) {
            advance(STEP_MS)
            left -= STEP_MS
            val deadline = realMillis() + 5_000
            // Fails after 5 s of real time if no blocking reader consumes the step.
            while (!heardAll()) {
                check(realMillis() < deadline) { "the microphone is not being read" }
                LockSupport.parkNanos(50_000)
            }
        }
    }

    private fun heardAll(): Boolean = synchronized(microphones) {
        // Requires at least one blocking reader. Until one has read, play() waits, and it fails if
        // none appears within 5 s.
        val readers = microphones.values.filter { it.blocking }
        readers.isNotEmpty() && readers.all { it.caughtUp() }
    }

    /** The accelerometer reports (x, y, z) now. */
    fun move(x: Float, y: Float = 0f, z: Float = 9.81f) {
        // Sensor timestamps are in nanoseconds, hence the clock's milliseconds times 1_000_000.
        val event = SensorEventBuilder.newBuilder()
            .setSensor(accelerometer)
            .setValues(floatArrayOf(x, y, z))
            .setTimestamp(now * 1_000_000)
            .build()
        shadowOf(sensorManager).sendSensorEventToListeners(event)
    }

    /** One AudioRecord's ear: it hears the samples the clock has reached since its last read. */
    private inner class Microphone(private val record: AudioRecord) : ShadowAudioRecord.AudioRecordSource {
        /**
         * Index of the next sample this microphone will hand out. It stays -1 until the first
         * read.
         */
        private var next = -1L

        @Volatile
        private var waiting = false

        @Volatile
        var blocking = false

        /**
         * A blocking read returns only a full buffer, waiting for the clock to reach it. A
         * non-blocking read returns whatever is ready, possibly 0.
         */
        override fun readInFloatArray(buffer: FloatArray, offset: Int, size: Int, isBlocking: Boolean): Int {
            blocking = isBlocking
            while (true) {
                val heard = now * SAMPLES_PER_MS
                // The first read starts at the present, so it hears nothing old. After that the
                // backlog is capped at one second. For example, with now = 10_000 (heard =
                // 160_000) and next = 100_000, next jumps to 144_000, leaving 16_000 samples.
                next = if (next < 0) heard else maxOf(next, heard - SAMPLES_PER_MS * 1000)
                val ready = minOf(size.toLong(), heard - next).toInt()
                if (!isBlocking || ready == size) {
                    val room = sound
                    // The sound function is read once, so a change made by play() mid-read does
                    // not mix two sounds in one buffer.
                    for (i in 0 until ready) buffer[offset + i] = room(next + i)
                    next += ready
                    waiting = false
                    if (!isBlocking && ready > 0) recorderReads++
                    return ready
                }
                // A stopped recorder ends a blocking read with 0 instead of waiting forever.
                if (record.recordingState != AudioRecord.RECORDSTATE_RECORDING) return 0
                // Marks this reader as parked at the clock's edge; caughtUp() relies on this flag.
                waiting = true
                LockSupport.parkNanos(200_000)
                if (Thread.currentThread().isInterrupted) return 0
            }
        }

        /**
         * True only while a blocking read is parked and every sample up to the current clock has
         * been handed out.
         */
        fun caughtUp() = waiting && next >= now * SAMPLES_PER_MS
    }

    companion object {
        /**
         * Clears what the SDK keeps in statics, which outlive each test's application: each test
         * starts with a database of its own and no stored sleep data.
         */
        fun forgetSleepData() {
            // Closing the instance and clearing it makes the next access open a new database for
            // the next test's application.
            AppDatabase.instance?.close()
            AppDatabase.instance = null
            // Only keys prefixed "sleep_" are removed; the rest of the store is kept.
            MmkvStore.store.allKeys().filter { it.startsWith("sleep_") }.forEach { MmkvStore.store.removeValueForKey(it) }
        }

        /**
         * 16 samples per ms gives 16000 samples a second.
         */
        const val SAMPLES_PER_MS = 16L
        private const val STEP_MS = 64L

        val SILENCE: (Long) -> Float = { 0f }

        /** A loud, low 60 Hz drone (-23 dBFS): what the stand-in classifier hears as snoring. */
        val SNORE = tone(0.1, 60.0)

        /** A faint 50 Hz hum (-53 dBFS): a quiet room, heard as silence but measured as noise. */
        val HUM = tone(0.003, 50.0)

        /**
         * n % 16_000 restarts the phase every second. With a whole number of Hz, each second holds
         * whole cycles, so the wave has no jump. Amplitude 0.1 is -20 dBFS at peak and 0.1/√2 ≈
         * 0.071 RMS, about -23 dBFS; 0.003 gives about -53 dBFS RMS.
         */
        private fun tone(amplitude: Double, hz: Double): (Long) -> Float =
            { n -> (amplitude * sin(2 * PI * hz * (n % 16_000) / 16_000.0)).toFloat() }

        /** Real time, which Robolectric's clock does not touch. */
        fun realMillis(): Long = Instant.now().toEpochMilli()
    }
}
