/*
 * Records 16 kHz mono microphone audio, classifies each block with a TensorFlow Lite audio
 * classifier, and scans the resulting snore and non-snore timeline for pauses that look like
 * apnea. A background thread reads samples into processAudioChunk and processClassification. These
 * append an AudioChunk to audioFrames and extend or start an entry in segments through
 * updateSegments, then call scheduleDetection. At most once per second, buildSegmentPairs links
 * snore segments to the quiet segments that follow them. detectApnea then looks for a 10–50 s
 * quiet segment with chained snoring on both sides, saves its audio as AAC plus a PNG waveform,
 * and reports an ApneaEvent through callback. The caller must set tensorAudio and classifier
 * before startDetection; otherwise every frame is treated as non-snore.
 */
package apnea

import android.app.Application
import android.content.Context
import android.graphics.Rect
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import analysis.AudioWaveBitmapGenerator
import analysis.BitmapToPngConverter
import analysis.PcmFileData
import audio.AacEncoder
import com.blankj.utilcode.util.TimeUtils
import com.dortemex.squirrelsleep.core.util.XzPref
import com.sz.sleep.api.entity.SleepAudio
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.log10
import kotlin.math.sqrt
import org.tensorflow.lite.support.audio.TensorAudio
import org.tensorflow.lite.task.audio.classifier.AudioClassifier
import org.tensorflow.lite.task.audio.classifier.Classifications
import recordsound.RecordSoundBean

/**
 * Holds all detection state for one recording run; the lists grow only while detection is running
 * and are not cleared by stopDetection.
 */
class ApneaDetector(context: Application) {

    /**
     * Monitor shared by the recording thread and the detection executor when they read or replace
     * entries in the frame, segment, pair and event lists.
     */
    private val lock = Any()

    /**
     * Used only to find the app files directory where apnea clips are written.
     */
    val appContext: Context = context
    // 音频帧
    private val audioFrames = ArrayList<AudioChunk>()
    // 分段
    private val segments = ArrayList<AudioSegment>()
    // 打鼾和非打鼾配对
    private val segmentPairs = ArrayList<SnoreSegment>()
    // 呼吸暂停事件
    val apneaEvents = ArrayList<ApneaPhrase>()

    // 单日的数据
    var sessionId: Long = 0
    // 当前正在录制的数据
    public var recordBean: RecordSoundBean? = null

    /**
     * Also read by saveAudioToFile for sample rate and channel count, so clips can only be saved
     * while a recorder exists.
     */
    private var recorder: AudioRecord? = null
    /**
     * Loop condition of the reader thread; stopDetection clears it so the loop ends after the
     * current read returns.
     */
    private var recording = false
    private var recordThread: Thread? = null

    /**
     * Neither object is created here; if either is null, the classify call yields nothing, maxProb
     * stays 0 and the frame counts as non-snore.
     */
    var tensorAudio: TensorAudio? = null
    var classifier: AudioClassifier? = null


    // 用于异步检测
    private var executor: ExecutorService? = null
    // 上次触发检测的时间
    private var lastTriggerTime: Long = 0L
    // 事件回调
    var callback: ((ApneaEvent) -> Unit)? = null

    // 启动检测
    fun startDetection(): Boolean {
        // A second call while recording keeps the existing recorder and thread and still reports
        // success.
        if (recording) {
            Log.w("ApneaDetector", "已经开始检测，正在录制音频中")
            return true
        }

        try {
            val sampleRate = 16000
            // From API 23 the recorder delivers floats directly; older devices read 16-bit shorts,
            // which the loop scales into the same float range.
            val audioFormat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AudioFormat.ENCODING_PCM_FLOAT
            } else {
                AudioFormat.ENCODING_PCM_16BIT
            }
            val channelConfig = AudioFormat.CHANNEL_IN_MONO

            val minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)

            recorder = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRate,
                channelConfig,
                audioFormat,
                minBufferSize
            )

            // The flag is set only after recording has started, so the reader loop below never
            // runs against a recorder that is not started.
            recorder?.startRecording()
            recording = true

            // 异步检测初始化
            executor = Executors.newSingleThreadExecutor()
            // Backdating by one second lets the very first frame pass the 1000 ms throttle in
            // scheduleDetection.
            lastTriggerTime = System.currentTimeMillis() - 1000

            recordThread = Thread {
                // Reused for every read; at 16000 Hz a full 1024-sample read covers 64 ms of
                // audio.
                val bufferSamples = FloatArray(1024)
                while (recording) {
                    try {
                        val size = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // A blocking read waits for the full buffer; a null recorder or a
                            // negative error code gives size <= 0, and that block is skipped.
                            recorder?.read(bufferSamples, 0, bufferSamples.size, AudioRecord.READ_BLOCKING) ?: 0
                        } else {
                            val shortBuffer = ShortArray(bufferSamples.size)
                            val read = recorder?.read(shortBuffer, 0, shortBuffer.size) ?: 0
                            for (i in 0 until read) {
                                // Maps the short range onto roughly -1..1, e.g. 16384 becomes
                                // 0.5f.
                                bufferSamples[i] = shortBuffer[i] / 32768.0f
                            }
                            read
                        }

                        if (size > 0) {
                            processAudioChunk(bufferSamples, size)
                        }

                    } catch (e: Exception) {
                        Log.e("ApneaDetector", "音频处理错误: ${e.message}")
                        break
                    }
                }
            }
            recordThread?.start()

            Log.d("ApneaDetector", "开始呼吸暂停检测")
            return true
        } catch (e: Exception) {
            Log.e("ApneaDetector", "启动呼吸暂停检测失败: ${e.message}")
            return false
        }
    }
    // 停止检测
    fun stopDetection() {
        // The flag is cleared before the recorder is released so the loop stops issuing reads.
        recording = false
        recorder?.stop()
        recorder?.release()
        recorder = null
        recordThread?.interrupt()
        recordThread = null
        // shutdownNow interrupts a running detection and drops any queued one; with executor null,
        // later scheduleDetection calls run inline.
        executor?.shutdownNow()
        executor = null
        Log.d("ApneaDetector", "停止呼吸暂停检测")
    }

    // 根据分类结果生成音频块，并更新分段、触发检测
    private fun processClassification(categories: List<Classifications>, audioData: FloatArray) {
        // The timestamp is the wall-clock time when the result is handled, not when the samples
        // were captured.
        val timestamp = System.currentTimeMillis()
        // Only the first classification head is used; a missing head means no categories and a
        // non-snore frame.
        val categories = categories.getOrNull(0)?.categories ?: emptyList()
        var isSnore = false
        var maxProb = 0f
        var majorLabel: String? = null
        var maxAny = -Float.MAX_VALUE
        val snoreLabels = setOf("Snoring")
        if (categories.isNotEmpty()) {
            for (category in categories) {
                val label = category.label
                val score = category.score
                if (score > maxAny) {
                    maxAny = score
                    majorLabel = label
                }
                // A label matches when it contains "Snoring" in any letter case, and the highest
                // matching score is kept as maxProb.
                if (label != null && label.isNotEmpty() && snoreLabels.any { label.contains(it, ignoreCase = true) }) {
                    if (score > maxProb) {
                        maxProb = score
                    }
                }
            }
            // 打鼾检测阈值
            isSnore = maxProb > 0.3f
        }

        // 更新历史队列，保持最近 15 次分类结果
        snoringHistory.add(isSnore)
        // 30000 / 2000 = 15 raw results are kept, and the oldest is dropped first.
        val limit = 30000 / 2000
        while (snoringHistory.size > limit) snoringHistory.removeAt(0)

        val recentSnoring = snoringHistory.count { it }
        // Smooths the raw flags: a frame counts as snoring when at least 3 of the last 15 raw
        // results were snoring. For example, three snoring blocks keep the flag true until one of
        // them ages out 13 to 15 blocks later.
        val finalIsSnore = recentSnoring >= 3

        // 复制音频数据，防止外部修改
        val audioCopy = audioData.copyOf()

        // 计算本帧分贝
        var sumSquares = 0.0
        // The RMS of samples in -1..1 gives dBFS at or below zero, e.g. rms 0.1 gives -20 dB; pure
        // silence is pinned to -60.
        for (v in audioData) sumSquares += (v * v)
        val rms = sqrt(sumSquares / audioData.size)
        val decibel = if (rms > 0.0) (log10(rms) * 20) else -60.0

        val chunk = AudioChunk(
            audioData = audioCopy,
            timestamp = timestamp,
            isSnore = finalIsSnore,
            maxProb = maxProb,
            majorLabel = majorLabel ?: "Unknown",
            decibel = decibel
        )

        synchronized(lock) {
            audioFrames.add(chunk)
            // 30 * 60 = 1800 chunks; at 1024 samples each this is about 115 s of audio, and older
            // frames can no longer be saved.
            val maxChunks = 30 * 60
            val limit = maxChunks
            while (audioFrames.size > limit) {
                audioFrames.removeAt(0)
            }
        }

        // 更新分段并触发事件
        updateSegments()
        scheduleDetection()
    }

    private fun processAudioChunk(audioData: FloatArray, length: Int) {
        try {
            // 将本次追加的数据加载到 TensorAudio
            tensorAudio?.load(audioData, 0, length)

            // 运行分类
            val categories = classifier?.classify(tensorAudio)

            // 复制前 length 个有效样本
            val validData = audioData.copyOf(length)

            // 回调到处理函数
            processClassification(categories ?: emptyList(), validData)
        } catch (e: Exception) {
            // A failing frame is logged and dropped; the reader loop keeps going.
            Log.e("ApneaDetector", "音频数据处理错误: ${e.message}", e)
        }
    }

    /**
     * Runs pairing and apnea detection at most once per 1000 ms; frames arriving sooner are
     * skipped, not queued.
     */
    private fun scheduleDetection() {
        val now = System.currentTimeMillis()

        if (now - lastTriggerTime < 1000) return

        lastTriggerTime = now

        val ex = executor
        // With a live executor, detection and the callback run on the executor thread; once it is
        // shut down they run on the calling reader thread.
        if (ex != null && !ex.isShutdown) {
            try {
                ex.submit {
                    try {
                        buildSegmentPairs()
                        val event = detectApnea()
                        if (event != null) callback?.invoke(event)
                    } catch (e: Exception) {
                        Log.e("ApneaDetector", "异步检测呼吸暂停发生异常: ${e.message}")
                    }
                }
            } catch (e: Exception) {
                // submit throws once the executor has been shut down; that run is then lost.
                Log.e("ApneaDetector", "启动检测呼吸暂停的线程异常: ${e.message}")
            }
        } else {
            // fallback到同步执行
            try {
                buildSegmentPairs()
                val event = detectApnea()
                if (event != null) callback?.invoke(event)
            } catch (e: Exception) {
                Log.e("ApneaDetector", "异步检测呼吸暂停发生异常: ${e.message}")
            }
        }
    }


    // 相邻分段之间允许的最大间隔（毫秒）
    private val SNORE_limit = 3000L

    // 非打鼾分段之后紧接着的打鼾分段
    private fun tailSnores(nonSnoring: AudioSegment): ArrayList<SnoreSegment> {
        // 快照非打鼾分段之后的打鼾配对，按打鼾起点升序排序
        val headSnoringSorted = synchronized(lock) {
            // Only pairs whose snore starts at or after the quiet segment's end are considered,
            // nearest first.
            segmentPairs.filter { it.snoreSeg.startTime >= nonSnoring.endTime }
                .sortedBy { it.snoreSeg.startTime }
        }

        val selected = ArrayList<SnoreSegment>()
        var lastEnd = nonSnoring.endTime
        var first = true

        // Builds a chain: the first snore must start within (0, 3000] ms after the quiet segment
        // ends, and each later snore must start within 3000 ms after the previous pair's quiet
        // part ends. For example, quiet end 10000 and snore start 11500 is accepted; the chain
        // stops at the first gap that fails or at 3 entries.
        for (tail in headSnoringSorted) {
            if (first) {
                val distEnd = tail.snoreSeg.startTime - lastEnd
                // The gap must be strictly positive here, so a snore starting exactly at the quiet
                // end is rejected, unlike the inclusive check in headSnores.
                if (distEnd <= SNORE_limit && distEnd > 0) {
                    // Each result reuses the given quiet segment and spans from its start to the
                    // snore's end.
                    selected.add(SnoreSegment(tail.snoreSeg, nonSnoring, nonSnoring.startTime, tail.snoreSeg.endTime, tail.averageSnoreDecibel))
                    first = false
                    lastEnd = tail.nonSnoreSeg.endTime
                    if (selected.size >= 3) break
                } else break
            } else {
                val distEnd = tail.snoreSeg.startTime - lastEnd
                if (distEnd <= SNORE_limit && distEnd > 0) {
                    selected.add(SnoreSegment(tail.snoreSeg, nonSnoring, nonSnoring.startTime, tail.snoreSeg.endTime, tail.averageSnoreDecibel))
                    lastEnd = tail.nonSnoreSeg.endTime
                    if (selected.size >= 3) break
                } else break
            }
        }
        return selected
    }


    private fun buildSegmentPairs() {
        // Works on a snapshot so the reader thread can keep changing segments during the scan.
        val segmentsCopy = synchronized(lock) { segments.toList() }  // 获取segments的副本
        // Keys are (snore start, quiet end); a quiet segment that grows gets a new end time, so
        // the same snore can gain another pair.
        val existingPairs = synchronized(lock) { segmentPairs.map { it.snoreSeg.startTime to it.nonSnoreSeg.endTime }.toSet() }

        for (snoreSeg in segmentsCopy) {
            if (!snoreSeg.isSnore) continue
            // 取最后一个满足条件的非打鼾分段
            var nonSnoreSeg: AudioSegment? = null
            // For each snore segment, the last quiet segment in list order is kept that starts
            // 0–3000 ms after the snore ends and lasts at most 15 s.
            for (candidate in segmentsCopy) {
                if (candidate.isSnore) continue
                val distEnd = candidate.startTime - snoreSeg.endTime
                if (distEnd <= SNORE_limit && distEnd >= 0 && candidate.durationSeconds <= 15f) {
                    nonSnoreSeg = candidate
                }
            }
            if (nonSnoreSeg != null) {
                val pairKey = snoreSeg.startTime to nonSnoreSeg.endTime
                if (!existingPairs.contains(pairKey)) {
                    val newItem = SnoreSegment(
                        snoreSeg = snoreSeg,
                        nonSnoreSeg = nonSnoreSeg,
                        mergedStart = snoreSeg.startTime,
                        mergedEnd = nonSnoreSeg.endTime,
                        averageSnoreDecibel = snoreSeg.averageDecibel
                    )
                    segmentPairs.add(newItem)
                }
            }
        }
    }


    // 非打鼾分段之前紧挨着的打鼾分段
    private fun headSnores(nonSnoring: AudioSegment): List<SnoreSegment> {
        val headSnoringSorted = synchronized(lock) {
            // Only pairs whose snore ended at or before the quiet segment starts are considered,
            // newest first.
            segmentPairs.filter { it.snoreSeg.endTime <= nonSnoring.startTime }
                .sortedByDescending { it.snoreSeg.endTime }
        }

        val selected = ArrayList<SnoreSegment>()
        var lastStart = nonSnoring.startTime
        var first = true

        // The first snore must end 0–3000 ms before the quiet segment starts; after that, each
        // pair's quiet part must end within 3000 ms before the previously chosen snore starts. At
        // most 2 entries are kept.
        for (head in headSnoringSorted) {
            if (first) {
                val distStart = lastStart - head.snoreSeg.endTime
                if (distStart <= SNORE_limit && distStart >= 0) {
                    // Each result spans from that snore's start to the end of the given quiet
                    // segment.
                    selected.add(SnoreSegment(head.snoreSeg, nonSnoring, head.snoreSeg.startTime, nonSnoring.endTime, head.averageSnoreDecibel))
                    first = false
                    lastStart = head.snoreSeg.startTime
                    if (selected.size >= 2) break
                } else break
            } else {
                val distStart = lastStart - head.nonSnoreSeg.endTime
                if (distStart <= SNORE_limit && distStart >= 0) {
                    selected.add(SnoreSegment(head.snoreSeg, nonSnoring, head.snoreSeg.startTime, nonSnoring.endTime, head.averageSnoreDecibel))
                    lastStart = head.snoreSeg.startTime
                    if (selected.size >= 2) break
                } else break
            }
        }
        return selected.toList()
    }

    // 呼吸暂停事件检测
    private fun detectApnea(): ApneaEvent? {
        // Both snapshots are taken under the lock, so the search below runs without holding it.
        val segmentsCopy = synchronized(lock) { segments.toList() }  // 获取segments的副本
        val existingApneaKeys = synchronized(lock) { apneaEvents.map { it.nonSnoreSegment.startTime to it.nonSnoreSegment.endTime }.toSet() }

        // find is inline, so the return inside the lambda leaves detectApnea with the first match;
        // at most one event is reported per run.
        segmentsCopy.find {  // 遍历副本
            if (it.isSnore) return@find false
            // Only quiet segments lasting 10 to 50 s, inclusive, can count as apnea.
            if (it.durationSeconds < 10) return@find false
            if (it.durationSeconds > 50) return@find false

            // 检查是否已检测过，避免重复
            val key = it.startTime to it.endTime
            if (key in existingApneaKeys) return@find false

            val headSnoringTails: List<SnoreSegment> = headSnores(it)
            val tailSnoringHeads: List<SnoreSegment> = tailSnores(it)

            if (headSnoringTails.isNotEmpty() && tailSnoringHeads.isNotEmpty()) {
                // 保存新检测的 apnea segment 片段到文件（如果可用 recordSoundBean 就添加到其 apnea 列表）
                try {
                    // 使用 headSnoringTails[0].mergedStart 和 tailSnoringHeads.last().mergedEnd 作为音频起止时间
                    saveApneaSegment(headSnoringTails[0].mergedStart, tailSnoringHeads.last().mergedEnd)
                } catch (e: Exception) {
                    Log.e("ApneaDetector", "saveApneaSegmentByChunks failed: ${e.message}")
                }
                val apnea = ApneaPhrase(headSnoringTails, it, tailSnoringHeads, headSnoringTails[0].mergedStart, tailSnoringHeads.last().mergedEnd, it.durationSeconds)
                // Recording the quiet segment's start and end here keeps later runs from reporting
                // the same segment again.
                synchronized(lock) { apneaEvents.add(apnea) }
                // 构建并返回事件
                val s = apnea.startTime
                val e = apnea.endTime
                val dur = it.durationSeconds
                // Severity depends only on the quiet part, e.g. 22 s gives MODERATE.
                val severity = when {
                    dur < 15 -> ApneaSeverity.MILD
                    dur < 30 -> ApneaSeverity.MODERATE
                    else -> ApneaSeverity.SEVERE
                }
                return ApneaEvent(
                    startTime = s,
                    endTime = e,
                    durationSeconds = (e - s) / 1000f,
                    severity = severity
                )
            }
            // Returning false keeps scanning; if nothing matches, find's result is ignored and
            // null is returned.
            false
        }

        return null
    }

    /**
     * Raw per-frame snore flags, changed only by processClassification on the reader thread.
     */
    val snoringHistory = ArrayList<Boolean>()

    // 更新容错分段
    private fun updateSegments() {
        // Groups consecutive frames with the same smoothed snore flag; only the last segment is
        // ever replaced or appended.
        synchronized(lock) {
            if (audioFrames.isEmpty()) return

            val chunk = audioFrames.last() // 最新一帧

            // 第一次分段处理
            if (segments.isEmpty()) {
                val seg = AudioSegment(
                    startChunkIndex = 0,
                    endChunkIndex = 0,
                    startTime = chunk.timestamp,
                    endTime = chunk.timestamp,
                    majorLabel = chunk.majorLabel,
                    isSnore = chunk.isSnore,
                    averageDecibel = chunk.decibel
                )
                segments.add(seg)
                return
            }

            val lastSeg = segments.last()

            // 只有当isSnore状态改变时才分段
            if (lastSeg.isSnore == chunk.isSnore) {
                // 状态未变，更新当前分段的结束时间
                val updatedEndChunkIndex = audioFrames.size
                val updatedEndTime = chunk.timestamp

                // 重新计算分贝平均值
                val startIdx = lastSeg.startChunkIndex
                val endIdx = audioFrames.size

                // 范围无效时平均值为 0
                val avgDb = if (startIdx < endIdx && startIdx >= 0 && endIdx <= audioFrames.size) {
                    val subList = audioFrames.subList(startIdx, endIdx)
                    if (subList.isNotEmpty()) {
                        val totalDb = subList.sumOf { it.decibel.toDouble() }
                        totalDb / subList.size
                    } else {
                        0.0
                    }
                } else {
                    0.0
                }

                val updatedSeg = AudioSegment(
                    startChunkIndex = lastSeg.startChunkIndex,
                    endChunkIndex = updatedEndChunkIndex,
                    startTime = lastSeg.startTime,
                    endTime = updatedEndTime,
                    majorLabel = lastSeg.majorLabel,
                    isSnore = lastSeg.isSnore,
                    averageDecibel = avgDb
                )
                segments[segments.size - 1] = updatedSeg
                return
            }

            // 检测到状态变化，创建新分段
            val startChunkIndex = audioFrames.size - 1
            val endChunkIndex = audioFrames.size

            val newSeg = AudioSegment(
                startChunkIndex = startChunkIndex,
                endChunkIndex = endChunkIndex,
                startTime = chunk.timestamp,
                endTime = chunk.timestamp,
                majorLabel = chunk.majorLabel,
                isSnore = chunk.isSnore,
                averageDecibel = chunk.decibel
            )
            segments.add(newSeg)
        }
    }

    private fun saveApneaSegment(start: Long, end: Long) {
        // The user's "睡眠录音" setting decides whether clips are kept, as in SleepRecorder.
        if (!XzPref.get().getBoolean("__sleep_can_record_", true)) return
        val duration = end - start
        // 使用 audioFrames 中的片段
        // 获取端头与端尾打鼾的音频，构成最终需要保存的音频片段
        val segments: List<FloatArray> = synchronized(lock) {
            // The inclusive timestamp range picks the frames between start and end; arrays are
            // copied under the lock, so file writing runs outside it.
            audioFrames.filter { it.timestamp in start..end }
                .map { it.audioData.copyOf() }
        }

        try {
            // Without a current recordBean nothing is written at all.
            recordBean?.let { bean ->
                if (segments.isEmpty()) {
                    Log.w("ApneaDetector", "saveApneaSegment: segmentData empty for range $start..$end, skipping save")
                    return
                }
                // 保存文件
                val savedFile = saveAudioToFile(segments, start)
                if (savedFile == null) {
                    Log.e("ApneaDetector", "saveApneaSegment: saveAudioToFile returned null for start=$start")
                    return
                }

                // 计算平均分贝
                val apneaStartStr = TimeUtils.millis2String(start, "HH:mm:ss")
                // Averages the dBFS of each frame; e.g. frames at -20 and -40 give -30, stored
                // below as amplitude 30.
                val db_avg: Double = if (segments.isEmpty()) 0.0 else {
                    segments.fold(0.0) { acc, seg ->
                        var sum = 0.0
                        for (v in seg) sum += (v * v)
                        val rms = sqrt(sum / seg.size)
                        val db = if (rms > 0.0) (20 * log10(rms)) else -60.0
                        acc + db
                    } / segments.size
                }

                val amplitude = -db_avg

                // 波形图路径
                val imagePath = savedFile.absolutePath.replace(".aac", ".png")
                val apnea = SleepAudio(
                    start,
                    apneaStartStr,
                    duration,
                    savedFile.absolutePath,
                    savedFile.length(),
                    5,
                    amplitude,
                    imagePath
                )

                // 将生成的 segment 添加到 bean.apnea
                if (bean.apnea.size > 20) {
                    Log.w("ApneaDetector", "saveApneaSegment: bean.apnea.size > 20, skip adding")
                    return
                }
                bean.apnea.add(apnea)

                Log.d("ApneaDetector", "saveApneaSegment: 成功保存呼吸暂停 segment to ${savedFile.absolutePath}, fileSize=${savedFile.length()}, bean.apnea.size=${bean.apnea.size}")
            } ?: run {
                Log.w("ApneaDetector", "saveApneaSegment: recordSoundBean is NULL, cannot save")
            }
        } catch (e: Exception) {
            Log.e("ApneaDetector", "saveApneaSegment failed: ${e.message}")
        }
    }

    companion object {

        /**
         * 将 FloatArray 列表写入 PCM 文件
         */
        private fun writePcm(segment: List<FloatArray>, outputFile: File) {
            try {
                FileOutputStream(outputFile).use { fos ->
                    val buffer = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN)

                    // Reader frames hold at most 1024 samples, which fill the 2048-byte buffer
                    // exactly, and only size * 2 bytes are written per frame.
                    segment.forEach { floatArray ->
                        buffer.clear()
                        floatArray.forEach { rawSample ->
                            val s = rawSample.coerceIn(-1.0f, 1.0f)
                            val pcm = (s * Short.MAX_VALUE).toInt().toShort()
                            buffer.putShort(pcm)
                        }
                        fos.write(buffer.array(), 0, floatArray.size * 2)
                    }
                }
            } catch (e: Exception) {
                // Errors are only logged, so the caller goes on with whatever part of the file was
                // written.
                Log.e("ApneaDetector", "保存PCM文件失败: ${e.message}")
            }
        }

    }

    /**
     * 保存为音频文件
     */
    fun saveAudioToFile(matchingChunks: List<FloatArray>, timestamp: Long): File? {
        try {
            val audioRecord = recorder
            if (audioRecord == null) {
                Log.e("ApneaDetector", "saveAudioToFile: audioRecord is null, cannot save audio")
                // After stopDetection the recorder is null, so no clip can be saved.
                return null
            }
            val dir = File(appContext.getFilesDir(), "sleep/$sessionId/Apnea")

            if (!dir.exists()) {
                dir.mkdirs()
            }

            val file = File(dir, "apnea_${timestamp}.pcm")
            Log.d("ApneaDetector", "saveAudioToFile: 写呼吸暂停 PCM to ${file.absolutePath}, chunks=${matchingChunks.size}")
            writePcm(matchingChunks, file)
            val pcmPath = file.absolutePath
            val outPngPath = pcmPath.replace(".pcm", ".png")
            val sampleRate = audioRecord.getSampleRate()
            // writePcm always writes 16-bit shorts, whatever encoding the recorder uses.
            val sampleSizeInBits = 16 // PCM_16BIT
            val channelCount = audioRecord.getChannelCount()
            val rect = Rect(0, 0, 600, 100) // 波形图大小 600x100
            val inputData = PcmFileData(pcmPath, sampleRate, sampleSizeInBits, channelCount, rect)
            val res = AudioWaveBitmapGenerator.generateWaveBitmap(inputData)
            if (res.bitmap != null) {
                // If no bitmap is produced, the PNG is skipped but the AAC is still created.
                BitmapToPngConverter.saveBitmapAsPng(res.bitmap!!, outPngPath)
            }

            // 编码PCM到AAC
            val aac = File(dir, "apnea_${timestamp}.aac")
            val aacEncoder = AacEncoder(aac.absolutePath, file.absolutePath)
            Log.d("ApneaDetector", "saveAudioToFile: encoding PCM->AAC to ${aac.absolutePath}")
            aacEncoder.encode(file)

            // The PCM file is only an intermediate step and is removed once encoding has run.
            file.delete()

            return aac
        } catch (e: Exception) {
            Log.e("ApneaDetector", "保存音频文件失败: ${e.message}")
            return null
        }
    }



}
