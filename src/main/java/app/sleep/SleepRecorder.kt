/*
 * Runs a night-long listening session. A TensorFlow Lite classifier reads from its own AudioRecord
 * on a single-thread scheduler. Frames judged as snoring, cough, speech or a listed noise open a
 * PCM clip, which is later encoded to AAC with a waveform PNG. initDetectors must run before
 * startRecording, because only it builds the tracker, observers, record bean, dispatcher and the
 * classify task that startRecording schedules; stopRecording tears them down. processAudio keeps
 * the per-frame state on the scheduler thread and calls finishRecording when silence or the 60 s
 * cap ends a clip. finishRecording notifies listeners and files kept clips into the session bean,
 * with an hourly featured set.
 */
package app.sleep

import analysis.AudioDurationReader
import analysis.AudioWaveBitmapGenerator
import analysis.BitmapToPngConverter
import analysis.HourlyStatsRecorder
import analysis.NoiseAggregator
import analysis.PcmFileData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.media.AudioRecord
import android.os.Build
import android.os.PowerManager
import android.util.Log
import apnea.ApneaDetector
import apnea.ApneaEvent
import app.sleep2.PcmConverter
import audio.AacEncoder
import audio.AudioDecoder
import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.dortemex.squirrelsleep.core.util.XzPref
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sz.sleep.api.entity.SleepAudio
import com.sz.sleep.internal.func.record.service.AccelerometerService
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Date
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.max
import org.tensorflow.lite.support.audio.TensorAudio
import org.tensorflow.lite.task.audio.classifier.AudioClassifier
import org.tensorflow.lite.task.audio.classifier.Classifications
import org.tensorflow.lite.task.core.BaseOptions
import recordsound.RecordSoundBean
import service.UserPresentReceiver
import storage.SleepFileFactory

/**
 * 音频录制类
 * 使用 TFLite 音频分类器识别鼾声、说话、咳嗽等声音并录制音频片段
 */
class SleepRecorder{
    // 类成员变量
    // 唤醒屏幕
    lateinit  var screenReceiver: UserPresentReceiver
    // 音频分类器
    var classifier: AudioClassifier? = null

    // 用于处理输入音频数据的张量
    var tensorAudio: TensorAudio? = null

    // 录音对象
    var audioRecord: AudioRecord? = null

    // 统计管理器
    var statsManager: HourlyStatsRecorder? = null

    // 添加分贝统计管理器
    var decibelStats: NoiseAggregator? = null

    // 存储统计结果
    var statsResult: List<*>? = null

    /**
     * Bean for the whole session, created in initDetectors and handed to the apnea detector at
     * start; finishRecording appends kept clips to its per-type lists and stopRecording sets it
     * back to null.
     */
    var sleepRecord: RecordSoundBean?=null

    /**
     * Running maximum of frame decibels over every classified frame since the last reset in
     * finishRecording, so it can include frames heard before the clip opened; it is stored on each
     * SleepAudio.
     */
    var peakDecibel=0.0 // 窗口内峰值分贝

    /**
     * Parsed from the clip file's base name in finishRecording and used as the SleepAudio time; if
     * parsing fails it keeps the previous clip's value.
     */
    var fileTimestamp:Long=0
    /**
     * Path of the latest AAC file, made by swapping the .pcm extension of currentFile for .aac.
     */
    var aacPath:String?=null
    /**
     * Duration read from the encoded AAC file; when it is zero or negative finishRecording falls
     * back to wall-clock or frame-count estimates.
     */
    var durationMs:Long=0
    /**
     * Waveform PNG path, the clip path with .pcm replaced by .png, e.g. 12345.pcm gives 12345.png.
     */
    var spectrogramPath:String?=null

    // 呼吸暂停检测器
    var apneaDetector: ApneaDetector? = null

    // 加速度服务连接
    var serviceBound: Boolean = false
    /**
     * Connection passed to bindService in initDetectors and to unbindService in stopRecording, the
     * latter only when serviceBound is true.
     */
    var serviceConnection: ServiceConnector? = null
    var accelerometerService: AccelerometerService? = null

    /**
     * Shared lookup that processAudio uses to decide whether the top category index counts as a
     * catch-all noise frame.
     */
    companion object {
        // 预定义噪音索引集合
        private val NOISE_CATEGORIES: IntArray = intArrayOf(
            518, 519,
            400, 389,
            348, 349, 380, 378,
            364, 407, 371, 367,
            69, 70, 76, 78,
            20, 121, 106, 108,
            294, 301,
            320, 321, 323, 329,
            281, 283, 277,
            390, 393
        )

        /**
         * 检查指定的索引是否属于噪音类别
         * @param index 要检查的索引
         * @return 如果索引属于噪音类别则返回true，否则返回false
         */
        fun isNoiseCategory(index: Int): Boolean {
            // Linear scan over the 31 listed indices; for example index 70 returns true and index
            // 71 returns false.
            for (noiseIndex in NOISE_CATEGORIES) {
                if (index == noiseIndex) {
                    return true
                }
            }
            return false
        }
    }



    /**
     * Only checked for null: the start notification and all of finishRecording's reporting and
     * bookkeeping run when it is set, while the notifications themselves go to eventDispatcher's
     * entries.
     */
    var callback: AudioListener? = null

    // 添加分类任务变量
    var classifyTask: Runnable? = null

    // 线程池
    var scheduler: ScheduledThreadPoolExecutor? = null

    /**
     * Float samples read per tick, from bufferSizeInFrames times channel count; it is 0 below API
     * 23, and then every read returns nothing.
     */
    var bufferSize: Int = 0
    /**
     * Open only while a clip is being written; null also tells processAudio to feed the pending
     * peak instead of a file.
     */
    var outputStream: FileOutputStream? = null
    /**
     * True from the first frame of a clip until silence, the 60 s cap or releaseResources ends it.
     */
    var isRecording: Boolean = false
    /**
     * Frames written to the current clip, starting at 1 with the first frame; compared with about
     * one second's worth of frames to decide whether a clip ended by silence is kept.
     */
    var frameCount: Int = 0
    /**
     * Consecutive invalid frames; reset to 0 whenever a valid frame arrives during recording, and
     * used with frameDurationMs to measure silence.
     */
    var silentFrameCount: Int = 0
    /**
     * Set when a loud sound outside the listed kinds (score above 0.4, not Music or Silence) is
     * heard while idle; cleared by Music or once its deadline has passed.
     */
    var speechPending: Boolean = false
    /**
     * Deadline 3000 ms after the sound that set speechPending.
     */
    var speechPendingUntil: Long = 0L
    /**
     * Clip type: 1 speech, 2 snoring, 3 cough, 5 other listed noise, and 0 after a silence stop.
     * It selects the minimum hold, the silence limit, the SoundType and the list used in
     * finishRecording.
     */
    var audioType: Int = 0
    /**
     * Wall-clock time of startRecording, passed to the apnea detector as its session id and to
     * SleepFileFactory for each clip file.
     */
    var sessionStartTime: Long = 0L

    /**
     * PCM file of the clip in progress; deleted when a clip is too short or is discarded on
     * release.
     */
    var currentFile: File? = null

    /**
     * Partial wake lock held from startRecording until stopRecording, so the CPU keeps running
     * with the screen off.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    // 添加录音开始时间记录，用于时间优先的停止逻辑
    var recordStartTime: Long = 0L

    // 添加预测窗口相关数据
    val timestampWindow = ArrayList<Long>()
    /**
     * Rolling 0/1 flag windows with one entry per classified frame, trimmed to windowSize by
     * addWindowFlags and resizeWindows; their sums decide whether a type is confirmed.
     */
    val snoreWindow = ArrayList<Int>()
    val speechWindow = ArrayList<Int>()
    val coughWindow = ArrayList<Int>()
    val environmentWindow = ArrayList<Int>()
    /**
     * Segment tracker created in initDetectors and started by sleepObserver in startRecording;
     * processAudio raises its pending peak and tells it to start or drop a segment.
     */
    var snoreTracker:AudioSegmenter?=null
    /**
     * Filled by onApneaEvent whenever the detector reports an event.
     */
    val detectedEvents = ArrayList<ApneaEvent>()// 呼吸暂停事件
    /**
     * Length in ms of one full read buffer at the classifier's sample rate, recomputed every tick;
     * 40.0 is only the value before the first tick.
     */
    var frameDurationMs = 40.0
    /**
     * Number of ticks seen in the last second, at least 1; sets how many flags each window keeps.
     */
    var windowSize = 1
    /**
     * Shared SessionHolder whose entries receive the started, detected and finished events.
     */
    var eventDispatcher:SessionHolder? =null // 录音事件监听器分发
    /**
     * Created in initDetectors; stopRecording removes its delta and clear-lock observers from
     * LiveEventBus.
     */
    var sleepObserver: SleepObserver? = null

    // 启动录音
    fun startRecording() {
        // Builds the classifier, AudioRecord and statistics objects here only when initDetectors
        // has not done so. The rest of this method still needs sleepObserver, snoreTracker,
        // classifyTask and sleepRecord, and only initDetectors sets those.
        if (this@SleepRecorder.audioRecord == null) {
            LogUtils.e("[SleepAnalysis] startRecord: audioRecord == null, try initAudioClasifyObject()")
            val initialized: Boolean = try {
                // 创建 AudioClassifier 实例
                val options = AudioClassifier.AudioClassifierOptions.builder()
                    .setScoreThreshold(0.1f)
                    .setMaxResults(2)
                    .setBaseOptions(
                        BaseOptions.builder()
                            .setNumThreads(4)
                            .build()
                    )
                    .build()
                // The model is loaded from the app's assets; at most 2 results with a score of at
                // least 0.1, on 4 threads. processAudio looks only at the top category.
                this@SleepRecorder.classifier = AudioClassifier.createFromFileAndOptions(Utils.getApp(), "sn.tflite", options)

                this@SleepRecorder.tensorAudio = this@SleepRecorder.classifier!!.createInputTensorAudio()
                // The AudioRecord comes from the classifier, so its sample rate and channel layout
                // match the model input.
                this@SleepRecorder.audioRecord = this@SleepRecorder.classifier!!.createAudioRecord()

                val numChannels = this@SleepRecorder.audioRecord!!.channelCount
                val audioBufferSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    // Samples per read are frames times channels, e.g. 8000 frames of mono audio
                    // give 8000 floats.
                    this@SleepRecorder.audioRecord!!.bufferSizeInFrames * numChannels
                else 0
                this@SleepRecorder.bufferSize = audioBufferSize
                ByteArray(this@SleepRecorder.bufferSize)

                // 初始化统计管理器
                this@SleepRecorder.statsManager = HourlyStatsRecorder()
                // 初始化分贝统计管理器
                this@SleepRecorder.decibelStats = NoiseAggregator()
                LogUtils.d("每小时分贝统计管理器初始化完成")
                true
            } catch (e: Exception) {
                LogUtils.e("初始化音频处理对象抛出异常: ${e.message}", e)
                false
            }
            // Stops here when setup threw or left no AudioRecord, before any wake lock or
            // scheduler is created.
            if (!initialized || this@SleepRecorder.audioRecord == null) {
                LogUtils.e("[SleepAnalysis] startRecord: initAudioClasifyObject failed or audioRecord still null, cannot start recording")
                return
            }
        }
        
        // 检查状态
        if (this@SleepRecorder.audioRecord!!.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
            // A second call while capture is already running does nothing, so the wake lock and
            // scheduler are not created twice.
            return
        }

        // 开始录音
        sessionStartTime = System.currentTimeMillis()
        TimeUtils.date2String(Date(), "yyyy-MM-dd")

        // 获取PowerManager以控制CPU休眠
        val powerManager = Utils.getApp().getSystemService(Context.POWER_SERVICE) as PowerManager
        // Acquired without a timeout; only stopRecording releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp:AudioRecording").apply { acquire() }

        // 添加统计帧观察者
        val frameListener = AudioFrameListener()
        // A new AudioFrameListener is added on each start; stopRecording clears the whole list.
        this@SleepRecorder.statsManager!!.listeners.add(frameListener)

        this@SleepRecorder.audioRecord!!.startRecording()
        // sleepObserver and snoreTracker exist only after initDetectors has run.
        this@SleepRecorder.sleepObserver!!.start(this@SleepRecorder.snoreTracker!!)
        
        // 启动YAMNet呼吸暂停检测器
        this@SleepRecorder.apneaDetector?.let { detector ->
            detector.recordBean = this@SleepRecorder.sleepRecord!!
            // The detector gets this session's bean and start time, so its events belong to the
            // same session.
            detector.sessionId = this@SleepRecorder.sessionStartTime
            // Runs even if the detector's own classifier failed to load; the result is only
            // logged.
            val started = detector.startDetection()
            if (started) {
                LogUtils.d("YAMNet 呼吸暂停检测已启动")
            } else {
                LogUtils.e("YAMNet 呼吸暂停检测启动失败")
            }
        }

        // 计算负载和间隔
        val audioSamplesSize = this@SleepRecorder.classifier!!.requiredInputBufferSize * 1.0f
        this@SleepRecorder.scheduler = ScheduledThreadPoolExecutor(1)
        // Audio length of one model input, e.g. 16000 samples at 16000 Hz is 1000 ms.
        val lengthInMilliSeconds = (audioSamplesSize /
                this@SleepRecorder.classifier!!.requiredTensorAudioFormat.sampleRate) * 1000f
        // Half of one input length; in the example the task runs every 500 ms.
        val period = (lengthInMilliSeconds * 0.5f).toLong()
        // A fixed delay counts from the end of each run, and the pool has one thread, so
        // processAudio runs never overlap and all of its state stays on that thread.
        this@SleepRecorder.scheduler!!.scheduleWithFixedDelay(
            this@SleepRecorder.classifyTask!!, 0,
            period, TimeUnit.MILLISECONDS
        )
    }

    // 停止录音
    fun stopRecording() {
        // All teardown steps share one try, so an exception at any step skips every later step.
        // The wake lock is released first, and any unfinished clip is discarded before the
        // AudioRecord stops.
        try {
            wakeLock?.let { if (it.isHeld) it.release() }
            wakeLock = null

            // 释放资源
             releaseResources()

            // 停止音频录制
            audioRecord!!.stop()

            // 停止统计管理器并清空数据
            statsManager!!.stopRecording()
            // Listeners are cleared before the hourly statistics are copied into statsResult, and
            // the per-hour decibel map is emptied afterwards.
            statsManager!!.listeners.clear()
            statsResult = statsManager!!.getHourlyStatistics()
            statsManager!!.decibelsByHour.clear()
            LogUtils.i("AudioDec", "All statistics cleared")
            // A new session needs initDetectors again to recreate the statistics objects.
            statsManager = null

            // 取消任务调度
             scheduler?.shutdownNow()
             // shutdownNow interrupts a running tick; classifyTask is cleared as well, and only
             // initDetectors creates a new one.
             classifyTask = null
             scheduler = null

            // 释放睡眠观察者
            LiveEventBus.get<Double>("CONST_SLEEP_DELTA").removeObserver(sleepObserver!!.deltaObserver)
            // The same observer instances held by sleepObserver must be passed here for
            // LiveEventBus to remove them.
            LiveEventBus.get<Any?>("event_clear_lock").removeObserver(sleepObserver!!.clearObserver)
            
            // 停止YAMNet呼吸暂停检测器
            apneaDetector?.let { detector ->
                detector.stopDetection()
                LogUtils.d("YAMNet 呼吸暂停检测已停止")
            }

            val appContext = Utils.getApp().applicationContext

            // 停止监听加速度
            accelerometerService!!.stopListening()
            // Unbinds only when bindService returned true, because unbinding a connection that was
            // never bound throws IllegalArgumentException.
            if (serviceBound) {
                appContext.unbindService(serviceConnection!!) // 解绑服务
            }
            accelerometerService!!.stopSelf()

            // 释放睡眠报告数据
            sleepRecord = null

            // 注销唤醒屏幕广播接收器
            appContext.unregisterReceiver(screenReceiver)

        } catch (e: Throwable) {
            // Errors are printed and swallowed; the caller is not told that teardown stopped
            // early.
            e.printStackTrace()
        }
    }

    /**
     * 初始化分类器、检测器和服务（不开始录音）
     */
    fun initDetectors() {
        // Builds everything a session needs without starting capture. If the classifier or
        // AudioRecord cannot be created, it returns before the apnea detector, tracker, receiver,
        // service and classify task are set up.
        try {
            // 创建 AudioClassifier 实例
            val options = AudioClassifier.AudioClassifierOptions.builder()
                .setScoreThreshold(0.1f)
                .setMaxResults(2)
                .setBaseOptions(
                    BaseOptions.builder()
                        .setNumThreads(4)
                        .build()
                )
                .build()
            // Same options as the fallback path in startRecording, so both paths produce the same
            // classifier.
            this@SleepRecorder.classifier = AudioClassifier.createFromFileAndOptions(Utils.getApp(), "sn.tflite", options)

            this@SleepRecorder.tensorAudio = this@SleepRecorder.classifier!!.createInputTensorAudio()
            this@SleepRecorder.audioRecord = this@SleepRecorder.classifier!!.createAudioRecord()

            val numChannels = this@SleepRecorder.audioRecord!!.channelCount
            val audioBufferSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                this@SleepRecorder.audioRecord!!.bufferSizeInFrames * numChannels
            else 0
            this@SleepRecorder.bufferSize = audioBufferSize
            ByteArray(this@SleepRecorder.bufferSize)

            // 初始化统计管理器
            this@SleepRecorder.statsManager = HourlyStatsRecorder()
            // 初始化分贝统计管理器
            this@SleepRecorder.decibelStats = NoiseAggregator()
            LogUtils.d("分贝统计管理器初始化完成")
        } catch (e: Exception) {
            LogUtils.e("初始化音频处理对象抛出异常: ${e.message}", e)
            return
        }

        // 初始化YAMNet呼吸暂停检测器
        val detector = ApneaDetector(Utils.getApp())
        // Stored before its classifier loads, so apneaDetector is non-null even when that load
        // fails.
        apneaDetector = detector
        val initialized = try {
            // The detector has a separate classifier on NNAPI, with up to 5 results and the same
            // 0.1 threshold.
            val detectorOptions = AudioClassifier.AudioClassifierOptions.builder()
                .setBaseOptions(BaseOptions.builder().useNnapi().build())
                .setMaxResults(5)
                .setScoreThreshold(0.1f)
                .build()
            val detectorClassifier = AudioClassifier.createFromFileAndOptions(detector.appContext, "sn.tflite", detectorOptions)
            detector.classifier = detectorClassifier
            detector.tensorAudio = detectorClassifier?.createInputTensorAudio()
            Log.d("ApneaDetector", "音频分类检测器初始化成功")
            true
        } catch (e: Exception) {
            Log.e("ApneaDetector", "音频分类检测器初始化失败: " + e.message)
            false
        }
        // The callback is attached only on success; if loading failed, detectedEvents receives
        // nothing.
        if (initialized) {
            LogUtils.d("呼吸暂停检测器初始化成功")
            // 设置回调
            apneaDetector!!.callback = { event -> onApneaEvent(event) }
        } else {
            LogUtils.e("呼吸暂停检测器初始化失败")
        }

        // 初始化音频段落追踪器
        snoreTracker = AudioSegmenter().apply {
            // Starts the tracker with a zero peak and no segments.
            maxDecibel = 0.0
            segments.clear()
        }

        // 获取监听器分发单例
        var sessionHolder = SessionHolder.instance
        // Double-checked creation of the shared SessionHolder: the first caller creates it under
        // SessionHolder.lock, and later callers reuse the instance.
        if (sessionHolder == null) {
            synchronized(SessionHolder.lock) {
                sessionHolder = SessionHolder.instance
                if (sessionHolder == null) {
                    sessionHolder = SessionHolder()
                    SessionHolder.instance = sessionHolder
                }
            }
        }
        this@SleepRecorder.eventDispatcher = sessionHolder
        this@SleepRecorder.sleepObserver = SleepObserver()
        // A fresh bean for each session; finishRecording adds clips to its lists.
        sleepRecord = RecordSoundBean()
        TimeUtils.date2String(Date(), "yyyy-MM-dd")
        val appContext = Utils.getApp().applicationContext
        screenReceiver = UserPresentReceiver()

        // ACTION_USER_PRESENT is broadcast when the user unlocks the device.
        val filter = IntentFilter().apply { addAction(Intent.ACTION_USER_PRESENT) }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must state whether it is exported; NOT_EXPORTED still
            // lets system broadcasts such as this one arrive.
            appContext.registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED) // 动态注册
        } else {
            appContext.registerReceiver(screenReceiver, filter)
        }

        // 启动服务
        val serviceIntent = Intent(appContext, AccelerometerService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a start from the background must go through startForegroundService, and
            // the started service then has to call startForeground within a few seconds.
            appContext.startForegroundService(serviceIntent)
        } else {
            appContext.startService(serviceIntent)
        }
        serviceConnection = ServiceConnector(this@SleepRecorder)
        // serviceBound records whether the bind succeeded; stopRecording unbinds only in that
        // case.
        this@SleepRecorder.serviceBound= appContext.bindService(serviceIntent, serviceConnection!!, Context.BIND_AUTO_CREATE)
        // Created last; startRecording schedules this runnable on its scheduler.
        classifyTask = Runnable { processAudio() }
    }



    // 释放资源
     fun releaseResources() {
        // 先丢弃当前录音会话
        if (isRecording) {
            // Discards an unfinished clip: the stream is flushed and closed and its PCM file is
            // deleted, without encoding or listener calls, and then the recording counters return
            // to idle.
            if (outputStream != null) {
                try {
                    outputStream!!.flush()
                    outputStream!!.close()
                    outputStream = null
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
            if (currentFile != null) {
                currentFile!!.delete()
                currentFile = null
            }
            frameCount = 0
            silentFrameCount = 0
            isRecording = false
            recordStartTime = 0L
        }
        
        // Closes the detector's classifier and drops the detector itself, so apnea detection stays
        // off until initDetectors builds a new one.
        apneaDetector?.let { detector ->
            detector.stopDetection()
            detector.classifier?.close()
            detector.classifier = null
            detector.tensorAudio = null
            detector.snoringHistory.clear()
            Log.d("ApneaDetector", "YAMNet检测器已释放")
            apneaDetector = null
            LogUtils.d("YAMNet 呼吸暂停检测器资源已释放")
        }
    }

     /**
      * Detector callback target set in initDetectors; every event is kept, but only events with a
      * non-zero duration are logged.
      */
     private fun onApneaEvent(event: ApneaEvent) {
        // 记录事件
        detectedEvents.add(event)
        
        // 记录窒息事件到日志
        if (event.durationSeconds != 0f) {
            LogUtils.d("检测到呼吸暂停事件: 持续时间=${event.durationSeconds}秒")
        }
    }

    /**
     * 窗口辅助方法
     * 用于添加预测结果到窗口
     *
     * @param isSnoring 是否为打鼾
     * @param isSpeech 是否为说话
     * @param isCough 是否为咳嗽
     * @param isNoise 是否为噪声
     */
     fun addWindowFlags(isSnoring: Int, isSpeech: Int, isCough: Int, isNoise: Int){
        // Appends one flag per category, then drops the oldest entries until each list holds at
        // most windowSize items; e.g. with windowSize 2 and snoreWindow [1,0], adding 1 gives
        // [1,0,1] and then [0,1].
        try {
            snoreWindow.add(isSnoring)
            speechWindow.add(isSpeech)
            coughWindow.add(isCough)
            environmentWindow.add(isNoise)

            // 保持窗口大小
            while (snoreWindow.size > windowSize) {
                snoreWindow.removeAt(0)
            }
            while (speechWindow.size > windowSize) {
                speechWindow.removeAt(0)
            }
            while (coughWindow.size > windowSize) {
                coughWindow.removeAt(0)
            }
            while (environmentWindow.size > windowSize) {
                environmentWindow.removeAt(0)
            }
        } catch (ignored: Exception) {
        }
    }


    /**
     * Records the current processing time by adding the current system time to the timestamp window.
     * Removes any timestamps that are older than 1 second to keep only recent entries.
     */
     fun recordFrameTime() {
        // Keeps the timestamps of ticks from the last 1000 ms. The newest entry always qualifies,
        // so the search below always stops at a valid index.
        val nowMs: Long = System.currentTimeMillis()

        // 添加到时间戳窗口
        timestampWindow.add(nowMs)

        // 保留最近1秒内的时间戳
        val oneSecondAgo: Long = nowMs - 1000L
        // Index of the first timestamp inside the window; 0 means nothing needs trimming.
        var firstValidIndex: Int = 0

        run {
            var i: Int = 0
            val len: Int = timestampWindow.size
            while (i < len) {
                // Timestamps are appended in time order, so every entry before the first recent
                // one is older than a second.
                if ((timestampWindow[i] >= oneSecondAgo)) {
                    firstValidIndex = i
                    break
                }
                i++
            }
        }

        if (firstValidIndex > 0) {
            // E.g. [100, 600, 1200] plus now 1500 gives oneSecondAgo 500 and firstValidIndex 1,
            // leaving [600, 1200, 1500].
            timestampWindow.subList(0, firstValidIndex).clear()
        }
    }

     /**
      * Sets windowSize to the number of ticks in the last second, at least 1, and trims windows
      * that are now too long; a larger size adds nothing, the lists just fill with later frames.
      * With 500 ms ticks it settles around 2 or 3, and snoring, which needs 2 flags, can be
      * confirmed only when at least two ticks share the window.
      */
     fun resizeWindows() {
        val timestampFrameNum: Int = max(1, timestampWindow.size)

        if (timestampFrameNum != windowSize) {
            windowSize = timestampFrameNum

            // 调整各个窗口大小
            try {
                while (snoreWindow.size > windowSize) {
                    snoreWindow.removeAt(0)
                }
                while (speechWindow.size > windowSize) {
                    speechWindow.removeAt(0)
                }
                while (coughWindow.size > windowSize) {
                    coughWindow.removeAt(0)
                }
                while (environmentWindow.size > windowSize) {
                    environmentWindow.removeAt(0)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * 处理输入的音频数据
     */
    private fun processAudio() {
        // One scheduler tick: read the buffered audio, measure decibels on its first quarter,
        // write to the open clip or track the pending peak, and classify the whole read. It then
        // updates the flag windows and either ends a clip through silence or opens a new one.
        try {
            // 读取音频数据
            val audioInput: FloatArray = FloatArray(this@SleepRecorder.bufferSize)

            // 计算实际处理的帧时间
            val frequency = this@SleepRecorder.classifier!!.requiredTensorAudioFormat.sampleRate
            // Duration of a full buffer, e.g. 8000 samples at 16000 Hz give 500 ms; it feeds the
            // silence time and the frame-based fallbacks.
            this@SleepRecorder.frameDurationMs = 1000L * this@SleepRecorder.bufferSize / frequency.toDouble()

            // 记录和统计帧时间
            this@SleepRecorder.recordFrameTime()
            // Timing is updated before the read, so a tick that reads nothing still counts towards
            // windowSize.
            this@SleepRecorder.resizeWindows()

            // 读取音频数据（非阻塞）
            var readNum = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A non-blocking read returns whatever is buffered, possibly 0; below API 23
                // readNum stays 0 and the tick returns.
                readNum = this@SleepRecorder.audioRecord!!.read(
                    audioInput, 0, audioInput.size, AudioRecord.READ_NON_BLOCKING
                )
            }

            if (readNum <= 0) {
                return
            }

            // 取前四分之一的数据用于分贝计算和写入文件
            val halfSize = this@SleepRecorder.bufferSize / 4
            // Only bufferSize/4 samples are used for decibels and file writes, e.g. 2000 of 8000,
            // while the classifier still gets all readNum samples.
            val halfInput = FloatArray(halfSize)
            System.arraycopy(audioInput, 0, halfInput, 0, halfSize)

            // 计算分贝数据
            val buffer = halfInput
            val pcmData = PcmConverter.toPcm16(buffer)
            // Decibels come from the samples converted to 16-bit PCM; only values above 0 reach
            // decibelStats, which covers silent periods as well as clips.
            val decibel = AudioSegmenter.toDecibels(pcmData)

            // 统计整个录音期间的噪音水平（包括静音）
            if (this@SleepRecorder.decibelStats != null && decibel > 0) {
                this@SleepRecorder.decibelStats!!.addSample(decibel)
            }

            // While no file is open, the tracker's maxDecibel holds the highest decibel value
            // seen during the pending period.
            if (this@SleepRecorder.outputStream == null) {
                // 未在录音时，在待定期间内累计分贝峰值
                if (this@SleepRecorder.speechPending && System.currentTimeMillis() < this@SleepRecorder.speechPendingUntil) {
                    // While idle inside the 3 s pending period, the tracker's peak is raised to
                    // this frame's level; after the deadline it is left unchanged.
                    val tracker = this@SleepRecorder.snoreTracker!!
                    tracker.maxDecibel = max(tracker.maxDecibel, AudioSegmenter.toDecibels(pcmData))
                }
            } else if (this@SleepRecorder.isRecording) {
                // 写入音频数据到输出流（应用 10x 放大）
                try {
                    val shortData = FloatArray(halfSize)
                    for (i in 0 until halfSize) {
                        // Gain of 10 with clipping, e.g. 0.05 becomes 0.5 and 0.2 becomes 1.0,
                        // before conversion to 16-bit PCM.
                        shortData[i] = (buffer[i] * 10f).coerceIn(-1f, 1f)
                    }

                    this@SleepRecorder.outputStream!!.write(PcmConverter.toPcm16(shortData))
                } catch (t: Throwable) {
                    // A failed write is logged, and the frame is still counted below.
                    LogUtils.e("写入录音文件失败: ${t.message}", t)
                }

                // 增加帧计数
                this@SleepRecorder.frameCount++

                // 基于时间的停止逻辑（优先）：基于录音开始时间判断，而不是累积帧数
                val elapsedMs: Long = if (this@SleepRecorder.recordStartTime > 0) {
                    // Elapsed time prefers the wall clock since the clip opened; frames times
                    // frameDurationMs is used only when recordStartTime is 0.
                    System.currentTimeMillis() - this@SleepRecorder.recordStartTime
                } else {
                    // 回退方案：使用帧数估算
                    val safeFrameMs = max(
                        1.0, this@SleepRecorder.frameDurationMs
                    )
                    (this@SleepRecorder.frameCount * safeFrameMs).toLong()
                }

                // 如果达到60秒，强制停止
                if (elapsedMs >= 60000L) {
                    // At 60000 ms the clip is closed and finished whatever the classifier says,
                    // and the counters reset so the next valid frame can open a new clip.
                    if (this@SleepRecorder.outputStream != null) {
                        try {
                            this@SleepRecorder.outputStream!!.flush()
                            this@SleepRecorder.outputStream!!.close()
                            this@SleepRecorder.outputStream = null
                        } catch (t: Throwable) {
                            LogUtils.e("关闭录音文件失败: ${t.message}", t)
                        }
                    }
                    // finishRecording runs with currentFile still set and the stream already
                    // closed, so the encoder reads a complete file.
                    this@SleepRecorder.finishRecording()
                    this@SleepRecorder.frameCount = 0
                    this@SleepRecorder.silentFrameCount = 0
                    this@SleepRecorder.isRecording = false
                    this@SleepRecorder.recordStartTime = 0L // 重置录音开始时间
                }
            }

            // 加载音频数据
            this@SleepRecorder.tensorAudio!!.load(audioInput, 0, readNum)
            // If the list stays empty, through a classify failure or no result, the tick returns
            // before the windows or the peak change.
            var results: List<Classifications> = ArrayList<Classifications>()
            val inputAudio = this@SleepRecorder.tensorAudio
            if (inputAudio != null) {
                try {
                    // 分类音频
                    results = this@SleepRecorder.classifier!!.classify(inputAudio)
                } catch (t: Throwable) {
                    LogUtils.e("音频分类失败: ${t.message}", t)
                }
            }

            if (results.isEmpty()) {
                return
            }

            // Only the first classification head is used; an empty category list, meaning nothing
            // scored 0.1, ends the tick.
            val categories = results[0].categories

            if (CollectionUtils.isEmpty(categories)) {
                return
            }

            // 更新峰值分贝
            this@SleepRecorder.peakDecibel = max(decibel, this@SleepRecorder.peakDecibel)

            // Only the top category decides what kind of frame this is.
            val first = categories[0]
            val categoryIndex: Int = first.index
            val targetLabel: String = first.label

            // 设置分类标志
            val isSnoring =
                categoryIndex >= 36 && categoryIndex < 42
            // Speech is matched by label rather than by index.
            val isSpeech = ObjectUtils.equals(targetLabel, "Speech")
            val isCough =
                categoryIndex >= 42 && categoryIndex < 44
            // Snoring is indices 36 to 41, cough 42 and 43, and the companion list supplies the
            // noise kind; a frame is valid when any of the four holds.
            val isCatch = isNoiseCategory(categoryIndex)
            val isValid = isSnoring || isSpeech || isCough || isCatch


            // 将标志添加到窗口中
            this@SleepRecorder.addWindowFlags(
                if (isSnoring) 1 else 0,
                if (isSpeech) 1 else 0,
                if (isCough) 1 else 0,
                if (isCatch) 1 else 0
            )

            // 使用窗口预测方法
            var snoringFrameNum = 0
            // Window sums: snoring needs 2 flagged frames in the window, while speech, cough and
            // noise need 1.
            for (flag in this@SleepRecorder.snoreWindow) {
                snoringFrameNum += flag
            }
            val isSnoringResult =
                snoringFrameNum >= 2
            var speechFrameNum = 0
            for (flag in this@SleepRecorder.speechWindow) {
                speechFrameNum += flag
            }
            val isSpeechResult =
                speechFrameNum >= 1
            var coughFrameNum = 0
            for (flag in this@SleepRecorder.coughWindow) {
                coughFrameNum += flag
            }
            val isCoughResult =
                coughFrameNum >= 1
            var noiseFrameNum = 0
            for (flag in this@SleepRecorder.environmentWindow) {
                noiseFrameNum += flag
            }
            val isNoiseResult =
                noiseFrameNum >= 1

            // Once the 3 s pending deadline has passed, the next classified frame starts a tracker
            // segment with its top index and clears the flag.
            if (this@SleepRecorder.speechPending && System.currentTimeMillis() >= this@SleepRecorder.speechPendingUntil) {
                this@SleepRecorder.speechPending = false
                this@SleepRecorder.snoreTracker!!.startSegment(categories[0].index)
            }

            // For invalid frames while idle, Music cancels the pending state and drops the
            // tracker's latest segment, and a loud other sound starts a new 3 s pending period;
            // both return without touching the silence count.
            if (!isValid) {
                if (!this@SleepRecorder.isRecording) {
                    if (ObjectUtils.equals(categories[0].label, "Music")) {
                        this@SleepRecorder.speechPending = false
                        this@SleepRecorder.snoreTracker!!.dropRecentSegment()
                        return
                    }
                    // The score must exceed 0.4; quieter frames and Silence fall through and count
                    // as silent.
                    if (!ObjectUtils.equals(categories[0].label, "Silence") && categories[0].score > 0.4) {
                        this@SleepRecorder.speechPendingUntil = System.currentTimeMillis() + 3000L
                        this@SleepRecorder.speechPending = true
                        return
                    }
                }

                // 使用silentFrameCount计算静默时间（毫秒）
                this@SleepRecorder.silentFrameCount++
                val silentTimeMs =
                    this@SleepRecorder.silentFrameCount * max(
                        1.0,
                        this@SleepRecorder.frameDurationMs
                    )

                // 根据音频类型设置最小记录时长（不到最短时间不结束）
                var minRecordDurationMs = 0L
                // Silent frames were counted just above, before this hold check, so silence heard
                // during the hold still counts once the hold ends. Snoring clips run at least 1 s
                // and speech clips at least 5 s; other types have no hold.
                if (this@SleepRecorder.isRecording) {
                    when (this@SleepRecorder.audioType) {
                        2 -> minRecordDurationMs = 1000L // 打呼噜最短记录1秒
                        1 -> minRecordDurationMs = 5000L // 说话最短记录5秒
                    }

                    // 计算录音实际时长（无录音开始时间时按0计）
                    var actualRecordingMs: Long = 0
                    // Without a start time the elapsed time stays 0, so a snoring or speech clip
                    // keeps being held.
                    if (this@SleepRecorder.recordStartTime > 0) {
                        actualRecordingMs =
                            System.currentTimeMillis() - this@SleepRecorder.recordStartTime
                    }

                    // 如果录音时长还没达到最短时长，继续录音
                    if (minRecordDurationMs > 0 && actualRecordingMs < minRecordDurationMs) {
                        LogUtils.d(
                            String.format(
                                "[SleepAnalysis] %s hold: elapsed=%d < minHold=%d, continue recording",
                                if (this@SleepRecorder.audioType == 2) "snore" else "speech",
                                actualRecordingMs,
                                minRecordDurationMs
                            )
                        )
                        return
                    }
                }

                // 时间优先补救：如果静默超过阈值，立即停止并完成录音
                LogUtils.d(
                    String.format(
                        "[SleepAnalysis] silentCheck: audioType=%d silentDurationMs=%.0f frameNum=%d",
                        this@SleepRecorder.audioType,
                        silentTimeMs,
                        this@SleepRecorder.frameCount
                    )
                )
                // Silence limits are more than 5000 ms for speech, more than 15000 ms for snoring
                // and more than 3000 ms for every other type. E.g. with 250 ms frames a snoring
                // clip needs 61 silent frames, because 60 × 250 = 15000 is not above the limit.
                var shouldStopBySilence = false
                if (this@SleepRecorder.audioType == 1) {
                    if (silentTimeMs > 5000.0) {
                        shouldStopBySilence = true
                    }
                } else if (this@SleepRecorder.audioType == 2) {
                    if (silentTimeMs > 15000.0) {
                        shouldStopBySilence = true
                    }
                } else {
                    if (silentTimeMs > 3000.0) {
                        shouldStopBySilence = true
                    }
                }
                // This also runs when idle; frameCount is then 0, so the short-clip branch is
                // taken and the counters and audioType are reset.
                if (shouldStopBySilence) {
                    LogUtils.d(
                        String.format(
                            "[SleepAnalysis] stoppingRecordDueToSilence: audioType=%d silentDurationMs=%.0f",
                            this@SleepRecorder.audioType,
                            silentTimeMs
                        )
                    )
                    if (this@SleepRecorder.outputStream != null) {
                        try {
                            this@SleepRecorder.outputStream!!.flush()
                            this@SleepRecorder.outputStream!!.close()
                            this@SleepRecorder.outputStream = null
                        } catch (t: Throwable) {
                            t.printStackTrace()
                        }
                    }

                    // 计算最小帧数阈值（基于时间），而不是硬编码
                    // 至少需要1秒的音频才保存，小于1秒的删除
                    val safeFrameMs = max(
                        1.0, this@SleepRecorder.frameDurationMs
                    )
                    // Frames needed for one second, rounded up: 250 ms frames give 4, 300 ms give
                    // 4, 2000 ms give 1.
                    val minFrameNum: Int = max(
                        1,
                        kotlin.math.ceil(1000.0 / safeFrameMs).toInt()
                    )

                    // A clip of minFrameNum frames or fewer is deleted without encoding or
                    // listener calls; e.g. 4 frames of 250 ms are dropped, 5 are finished.
                    if (this@SleepRecorder.frameCount <= minFrameNum) {
                        if (this@SleepRecorder.currentFile != null) {
                            this@SleepRecorder.currentFile!!.delete()
                            this@SleepRecorder.currentFile = null
                        }
                    } else {
                        this@SleepRecorder.finishRecording()
                    }
                    this@SleepRecorder.frameCount = 0
                    this@SleepRecorder.silentFrameCount = 0
                    this@SleepRecorder.isRecording = false
                    // Unlike the 60 s cap, a silence stop also clears audioType.
                    this@SleepRecorder.audioType = 0
                    this@SleepRecorder.recordStartTime = 0L // 重置录音开始时间
                }

                // Invalid frames never reach the start logic below.
                return
            }

            // 判断是否需要开始录音（确保音频类型检测逻辑）
            if (this@SleepRecorder.isRecording) {
                // 正在录音时检测到有效声音，重置静默帧计数
                this@SleepRecorder.silentFrameCount = 0
            } else {
                // 检查窗口标志来确定是否需要录音
                val shouldRecord: Boolean
                // Type priority follows the top frame's own flags: snoring, then cough, then
                // speech, then listed noise; the window result for that same type must also hold.
                val actualType: Int

                // 根据优先级确定音频类型
                if (isSnoring) {
                    actualType = 2
                    shouldRecord = isSnoringResult
                } else if (isCough) {
                    actualType = 3
                    shouldRecord = isCoughResult
                } else if (isSpeech) {
                    actualType = 1
                    shouldRecord = isSpeechResult
                } else {
                    actualType = 5
                    shouldRecord = isNoiseResult
                }

                // audioType is set even when no clip opens, and the next valid idle frame
                // overwrites it.
                this@SleepRecorder.audioType = actualType
                // The user's "睡眠录音" setting (Settings > sleep monitoring) decides whether clips
                // are kept at all.
                if (!shouldRecord || !XzPref.get().getBoolean("__sleep_can_record_", true)) {
                    // Nothing opens when the window has not confirmed the type or when the flag
                    // stored under __sleep_can_record_ is false; a missing flag counts as true.
                    return
                }
                // finishRecording later expects this file's base name to parse as a number and its
                // extension to be .pcm.
                this@SleepRecorder.currentFile =
                    SleepFileFactory.createAudioFile(
                        this@SleepRecorder.sessionStartTime,
                        this@SleepRecorder.audioType
                    )

                try {
                    this@SleepRecorder.outputStream =
                        FileOutputStream(this@SleepRecorder.currentFile)
                } catch (e: FileNotFoundException) {
                    LogUtils.e("创建录音文件失败: ${e.message}", e)
                }
                this@SleepRecorder.isRecording = true
                this@SleepRecorder.recordStartTime =
                    System.currentTimeMillis() // 记录录音开始时间
                LogUtils.d(
                    String.format(
                        "[SleepAnalysis] recordStartTime=%d",
                        this@SleepRecorder.recordStartTime
                    )
                )
                LogUtils.d(
                    String.format(
                        "[SleepAnalysis] startRecord: audioType=%d categoryIndex=%d categoryLabel=%s frameDurationMs=%.1f",
                        this@SleepRecorder.audioType,
                        categoryIndex,
                        targetLabel,
                        this@SleepRecorder.frameDurationMs
                    )
                )
                // 开始写入录音数据
                try {
                    // The frame that triggered the clip is written with the same 10x gain, so the
                    // clip begins with the sound that opened it.
                    val shortData = FloatArray(halfSize)
                    for (i in 0 until halfSize) {
                        shortData[i] = (buffer[i] * 10f).coerceIn(-1f, 1f)
                    }
                    if (this@SleepRecorder.outputStream != null) {
                        this@SleepRecorder.outputStream!!.write(
                            PcmConverter.toPcm16(shortData)
                        )
                        // frameCount becomes 1 only if the first write took place.
                        this@SleepRecorder.frameCount = 1
                        LogUtils.d(
                            String.format(
                                "[SleepAnalysis] wroteFirstFrame: frameNum=%d",
                                this@SleepRecorder.frameCount
                            )
                        )
                    }
                } catch (t: Throwable) {
                    LogUtils.e("首次写入录音文件失败: ${t.message}", t)
                }

                // Listeners get onRecordingStarted with the SoundType for audioType; 4 maps to
                // MOLARS, and any other value not listed maps to ENVIRONMENT.
                if (this@SleepRecorder.callback != null) {

                    // 根据音频类型获取 SoundType
                    val category = when (this@SleepRecorder.audioType) {
                        1 -> SoundType.SPEECH
                        2 -> SoundType.SNORING
                        3 -> SoundType.COUGH
                        4 -> SoundType.MOLARS
                        else -> SoundType.ENVIRONMENT
                    }
                    // 通知监听器录音已开始
                    val observers = this@SleepRecorder.eventDispatcher!!.entries
                    for (listener in observers) {
                        listener.onRecordingStarted(category)
                    }
                }
            }
        } catch (e: Exception) {
            // Catching here matters: a task that throws stops all further runs under
            // scheduleWithFixedDelay.
            LogUtils.e("音频处理异常: ${e.message}", e)
        }
    }

    /**
     * Turns the closed PCM clip into an AAC file and a 600×60 waveform PNG and deletes the PCM.
     * When callback is set, it then reports the clip to listeners and files it into sleepRecord.
     * Clips shorter than 3000 ms are deleted and reported as null, as is any failure while parsing
     * the name. The caller must close the stream first.
     */
    fun finishRecording() {
        val filePath = currentFile?.path ?: ""
        spectrogramPath = filePath.replace(".pcm", ".png")
        if (filePath.isNotEmpty()) {
            // 将 PCM 编码为 AAC
            val aacPath = filePath.replace(".pcm", ".aac")
            // The encoder reads the PCM file and writes the .aac file next to it.
            AacEncoder(aacPath, filePath).encode(currentFile)

            // 准备 PCM 数据
            val pcmFileData = PcmFileData(
                filePath,
                audioRecord!!.sampleRate,
                16,  // 16-bit
                audioRecord!!.channelCount,
                Rect(0, 0, 600, 60)
            )

            // 生成波形图
            val waveformResult = AudioWaveBitmapGenerator.generateWaveBitmap(pcmFileData)

            // 保存波形图为 PNG
            BitmapToPngConverter.saveBitmapAsPng(
                waveformResult.bitmap,
                spectrogramPath!!
            )

            // 计算音频时长
            durationMs = AudioDurationReader.getAudioDurationMs(aacPath)
          
            // 删除 PCM 文件
            File(filePath).delete()

            System.currentTimeMillis()
            // Everything below, including the sleepRecord update and the peakDecibel reset, runs
            // only when callback is set.
            if (this@SleepRecorder.callback != null) {

                var keepAudio = false
                if (this@SleepRecorder.currentFile != null) {
                    // 优先使用 AAC 文件，不存在时使用原文件
                    val aacFilePath = this@SleepRecorder.currentFile!!.path.replace(".pcm", ".aac")
                    val aacFile = File(aacFilePath)
                    this@SleepRecorder.aacPath = aacFilePath
                    // Uses the AAC file when it exists and otherwise the currentFile path.
                    val actualPath = if (aacFile.exists()) aacFilePath else currentFile!!.path

                    val f = File(actualPath)
                    if (f.exists()) {
                        // 检查时间戳判定录音时长
                        try {
                            val fileNameWithExt = f.name
                            val dotIndex = fileNameWithExt.lastIndexOf('.')
                            // The base name before the last dot must parse as a Long, e.g.
                            // 12345.aac gives 12345; a name with no dot or with letters throws,
                            // and the clip is reported as null below.
                            val baseName = fileNameWithExt.substring(0, dotIndex)
                            val fileName: Long = baseName.toLong()
                            this@SleepRecorder.fileTimestamp = fileName

                            // The duration falls back first to the time since recordStartTime and
                            // then to frameCount × frameDurationMs, e.g. 20 frames × 250 ms = 5000
                            // ms.
                            var recordingDuration = this@SleepRecorder.durationMs
                            if (recordingDuration <= 0) {
                                // fallback to time since record start or computed by frames
                                if (this@SleepRecorder.recordStartTime > 0) {
                                    recordingDuration = System.currentTimeMillis() - this@SleepRecorder.recordStartTime
                                } else {
                                    val safeFrameMs = max(1.0, this@SleepRecorder.frameDurationMs)
                                    recordingDuration = (this@SleepRecorder.frameCount * safeFrameMs).toLong()
                                }
                            }

                            // Under 3000 ms the audio and PCM files are removed and listeners get
                            // onRecordingFinished(null); keepAudio stays false, so sleepRecord is
                            // not changed.
                            if (recordingDuration < 3000) {
                                // 丢弃短录音并清理文件
                                try {
                                    if (f.exists()) f.delete()
                                    if (aacFile.exists()) aacFile.delete()
                                    if (currentFile?.exists() == true) currentFile?.delete()
                                } catch (_: Exception) {
                                }
                                val observers = eventDispatcher!!.entries
                                for (listener in observers) {
                                    listener.onRecordingFinished(null)
                                }
                            } else {
                                val category = when (audioType) {
                                    1 -> SoundType.SPEECH
                                    2 -> SoundType.SNORING
                                    3 -> SoundType.COUGH
                                    4 -> SoundType.MOLARS
                                    else -> SoundType.ENVIRONMENT
                                }
                                keepAudio = true
                                val size = f.length()
                                // app.sleep.AudioRecord is written out in full to tell it apart
                                // from the imported android.media.AudioRecord.
                                val audio = app.sleep.AudioRecord(
                                    actualPath,
                                    category,
                                    recordingDuration,
                                    fileName,
                                    size
                                )

                                // Every listener gets onAudioDetected before any
                                // onRecordingFinished, both with the same record.
                                val observers = eventDispatcher!!.entries
                                for (listener in observers) {
                                    listener.onAudioDetected(audio)
                                }

                                // 通知监听器录音已完成
                                val observers2 = eventDispatcher!!.entries
                                for (listener in observers2) {
                                    listener.onRecordingFinished(audio)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Parsing or file errors still tell listeners that the recording
                            // ended, with no audio.
                            val observers = eventDispatcher!!.entries
                            for (listener in observers) {
                                listener.onRecordingFinished(null)
                            }
                        }
                    } else {
                        // 文件不存在，通知监听器录音已完成（无文件）
                        val observers = eventDispatcher!!.entries
                        for (listener in observers) {
                            listener.onRecordingFinished(null)
                        }
                    }
                }

                // 直接从sleepRecord中获取对应类型的音频数据
                val finalAudioType = audioType
                // 1, 2 and 3 map to their own lists; every other value, including 5, is filed
                // under Environment.
                val noiseType = when (finalAudioType) {
                    1 -> "Speech"
                    2 -> "Snoring"
                    3 -> "Cough"
                    else -> "Environment"
                }

                // 选择合适的SleepAudio列表和featured精选组集合
                var audioRecords: MutableList<SleepAudio>? = null
                var featuredList: MutableList<SleepAudio>? = null

                if (StringUtils.equals(noiseType, "Speech")) {
                    val record = sleepRecord!!
                    audioRecords = record.speech
                    featuredList = record.featuredSpeech
                } else if (StringUtils.equals(noiseType, "Snoring")) {
                    val record = sleepRecord!!
                    audioRecords = record.snoring
                    featuredList = record.featuredSnoring
                } else if (StringUtils.equals(noiseType, "Molars")) {
                    val record = sleepRecord!!
                    audioRecords = record.molars
                    featuredList = record.featuredMolars
                } else if (StringUtils.equals(noiseType, "Cough")) {
                    val record = sleepRecord!!
                    audioRecords = record.cough
                    featuredList = record.featuredCough
                } else if (StringUtils.equals(noiseType, "Environment")) {
                    val record = sleepRecord!!
                    audioRecords = record.environment
                    featuredList = record.featuredEnvironment
                }

                // 创建新的SleepAudio记录
                val sleepAudio = SleepAudio(
                    fileTimestamp, // 使用文件名中的时间戳
                    TimeUtils.millis2String(fileTimestamp, "yyyy-MM-dd HH:mm:ss"),
                    durationMs,
                    this@SleepRecorder.aacPath!!, // AAC文件路径
                    FileUtils.getFileLength(this@SleepRecorder.aacPath), // 文件大小
                    finalAudioType,
                    peakDecibel, // 窗口内的峰值分贝
                    spectrogramPath!! // 波形文件路径
                )

                // 直接在sleepRecord中更新对应类型的音频数据
                if (keepAudio && audioRecords != null) {
                    // Only clips that passed the 3000 ms check are added.
                    audioRecords.add(sleepAudio)
                }

                // 更新featured精选组：每小时最多保留10条，满了则替换分贝最低的样本
                if (keepAudio && featuredList != null) {
                    // Featured samples are capped at 10 per clock hour of timeMillis; a full hour
                    // accepts a new sample only by replacing its quietest one.
                    val newSample = sleepAudio
                    // Only samples that are not silent and that last at least 5000 ms are
                    // candidates for the featured list.
                    if (!AudioDecoder.isSilentAudio(newSample) && newSample.timeLength >= 5000) {
                        // Hour bucket by integer division, e.g. 7250000 ms gives 7200000 ms;
                        // samples from the same hour share a bucket.
                        val bucketStartMs = (newSample.timeMillis / 3600000L) * 3600000L
                        var count = 0
                        for (sample in featuredList) {
                            val currentBucketStartMs = (sample.timeMillis / 3600000L) * 3600000L
                            if (currentBucketStartMs == bucketStartMs) {
                                count++
                            }
                        }
                        // With fewer than 10 in this hour, the sample is simply appended.
                        if (count < 10) {
                            featuredList.add(newSample)
                        } else {
                            // Finds the lowest decibel in the hour; on ties the first one found is
                            // kept.
                            var minDecibelInBucket = Double.MAX_VALUE
                            var worstSample: SleepAudio? = null
                            val iterator = featuredList.iterator()
                            while (iterator.hasNext()) {
                                val sample = iterator.next()
                                val sampleBucketStartMs = (sample.timeMillis / 3600000L) * 3600000L
                                if (sampleBucketStartMs == bucketStartMs) {
                                val dec = sample.decibel
                                if (dec < minDecibelInBucket) {
                                minDecibelInBucket = dec.toDouble()
                                worstSample = sample
                                }
                                }
                            }
                            // Replaces only when the new sample is strictly louder than that
                            // minimum; equal loudness leaves the list unchanged.
                            if (worstSample != null && newSample.decibel > minDecibelInBucket) {
                                featuredList.remove(worstSample)
                                featuredList.add(newSample)
                            }
                        }
                    }
                }

                // The peak is reset only here, so frames between clips add to the next clip's
                // peak.
                peakDecibel = 0.0
            }
        }
    }

}
