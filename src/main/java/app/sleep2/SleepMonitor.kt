/*
 * Detects sleep onset from values fed one at a time and classifies sleep records. Each detectSleep
 * call sets a random deadline and waits while the screen is interactive. Once the screen is off it
 * opens a five-minute window for collecting samples, and updateDelta reduces every 60 of them into
 * the running baseline delta. After the window it launches one monitoring coroutine through
 * app.sleep.SleepMonitor, which receives this instance. The companion functions are stateless: one
 * labels up to 20 chunks by FFT peak, and the other recursively simplifies a polyline.
 */
package app.sleep2

import android.os.PowerManager
import app.sleep.MonitorCoroutine
import com.blankj.utilcode.util.ObjectUtils
import model.Point
import model.SleepRecord
import entity.SleepAcc
import analysis.AverageUtils
import analysis.LogHelper
import analysis.RandomHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jtransforms.fft.FloatFFT_1D
import java.util.function.ToDoubleFunction
import kotlin.math.sqrt

class SleepMonitor {
    var monitorStart = 0L
    var nextCheckTime = 0L
    var sleepTime = 0L
    var deadline = 0L
    var lastValue = 0.0
    var filtering = false
    var delta = 0.0
    var jobStarted = false
    var monitorJob: Job? = null
    val samples = ArrayList<Double>()
    val history = mutableListOf<Long>()

    fun detectSleep(now: Long, value: Double, powerManager: PowerManager): Long {
        // 如果已经检测到了睡眠，那么就直接返回睡眠时间
        if (sleepTime != 0L) return sleepTime
        // nextInt(30) yields 0 to 29, so the deadline falls 60 to 89 minutes after the first call;
        // for example, 15 gives now + 4,500,000 ms.
        if (deadline == 0L) {
            // 将截止睡觉的时间定在一个小时到一个半小时之后
            deadline = now + (60 + RandomHolder.random.nextInt(30)) * 60 * 1000L
        }
        // 保存最新的值
        lastValue = value
        // This block compares against the wall clock rather than `now`, and it only runs while
        // delta is still 0.0, that is, before updateDelta has produced a baseline.
        if (nextCheckTime < System.currentTimeMillis() && delta == 0.0) {
            if (System.currentTimeMillis() > deadline) {
                // 如果这个时间已经很晚了，那就说明可能已经睡着了
                sleepTime = System.currentTimeMillis()
                return sleepTime
            }
            // While the screen is on, the value is not sampled and the check is retried in 10
            // seconds.
            if (powerManager.isInteractive) {
                nextCheckTime = System.currentTimeMillis() + 1000 * 10L
                return 0L
            }
            // The screen is off, so monitoring starts: samples are gathered until this five-minute
            // mark passes.
            nextCheckTime = System.currentTimeMillis() + 1000 * 60 * 5L
            monitorStart = now
        }
        if (monitorStart == 0L) {
            LogHelper.log("waiting", "SleepHelper")
            return 0L
        }
        // updateDelta sets this flag while it trims and averages, so calls arriving meanwhile are
        // ignored.
        if (filtering) {
            LogHelper.log("checking", "SleepHelper")
            return 0L
        }
        // jobStarted stays true once set, so every later call keeps taking this branch and no
        // longer collects samples.
        if (nextCheckTime <= System.currentTimeMillis() || jobStarted) {
            // 当采集完毕之后，开启监测 Job
            jobStarted = true
            // The null check ensures this instance launches the coroutine only once.
            if (monitorJob == null) {
                val monitor = app.sleep.SleepMonitor(this)
                monitor.job?.cancel("停止睡眠监测")
                monitor.job = null
                monitor.job = monitor.scope.launch {
                    MonitorCoroutine(monitor).execute()
                }
                monitorJob = monitor.job!!
            }
        } else {
            samples.add(value)
            LogHelper.log("${samples.size} = $value", "SleepHelper")
            if (samples.size >= 60) {
                updateDelta()
            }
        }
        return sleepTime
    }

    /**
     * Trims outliers and folds the rest into delta: the 10 largest values are dropped (60 to 50),
     * then the 20 smallest (50 to 30), and the middle 30 are averaged.
     */
    fun updateDelta() {
        filtering = true
        while (samples.size > 50) {
            // remove(Object) drops only the first element equal to the maximum, so duplicates are
            // removed one per pass.
            samples.remove(samples.max())
        }
        while (samples.size > 30) {
            samples.remove(samples.min())
        }
        val average = AverageUtils.average(samples, ToDoubleFunction<Double> { it })
        LogHelper.log("剩下${samples.size}个值，平均值 = $average", "SleepHelper")
        if (delta != 0.0) {
            // The new average is blended with the previous delta; for example, delta 2.0 and
            // average 1.16 give 3.16 / 1.58 = 2.0.
            delta = (delta + average) / 1.58
        } else {
            delta = average
        }
        LogHelper.log("myDelta = $delta", "SleepHelper")
        samples.clear()
        filtering = false
    }

    companion object {
        @JvmStatic
        fun classifySleepStages(sleeps: ArrayList<SleepAcc>): ArrayList<SleepRecord> {
            val records = arrayListOf<SleepRecord>()
            // 分成20段，计算每段范围内的状态
            val delta = (sleeps.size / 20).coerceAtLeast(1)

            val accList = sleeps.map { it.acc.toFloat() }
            var start = 0
            for (i in 0 until 20) {
                if (start >= sleeps.size) break
                var end = start + delta
                if (end > sleeps.size) {
                    end = sleeps.size
                }
                var timeIn = sleeps[start].time
                // 毫秒时间戳转换为秒
                if (timeIn.toString().length == 13) {
                    timeIn /= 1000L
                }
                val data = accList.subList(start, end)

                val realResult: FloatArray
                // An odd-length chunk is padded with one trailing zero, because complexForward
                // reads the array as interleaved real/imaginary pairs of length n = size / 2.
                if (data.size % 2 == 0) {
                    realResult = data.toFloatArray()
                } else {
                    realResult = FloatArray(data.size + 1)
                    System.arraycopy(data.toFloatArray(), 0, realResult, 0, data.size)
                }
                if (realResult.size / 2 > 0) {
                    FloatFFT_1D((realResult.size / 2).toLong()).complexForward(realResult)
                }

                val magnitude = FloatArray(realResult.size / 2)
                for (i in magnitude.indices) {
                    val real = realResult[2 * i]
                    val imaginary = realResult[2 * i + 1]

                    magnitude[i] = Math.sqrt((real * real + imaginary * imaginary).toDouble()).toFloat()
                }
                // 去掉直流分量
                magnitude[0] = 0f

                // freq is index / array length. With length 4 and the peak in bin 1, freq = 0.25.
                val samplingRate = 1f / realResult.size
                var maxAcc = magnitude.max()!!
                var maxAccIndex = magnitude.indexOfFirst { it == maxAcc }
                var freq = maxAccIndex * samplingRate

                // The first test separates deep sleep from everything else. For example, maxAcc 20
                // with freq 0.1 is not deep, and the second test then labels it light because 20 <
                // 70 and 0.1 < 0.5.
                val status = if (maxAcc >= 15 || freq >= 0.2) {
                    "清醒"
                } else {
                    "深睡"
                }

                if (!ObjectUtils.equals(status, "深睡")) {
                    // 除了深睡阶段和醒来阶段，其余都是浅睡阶段
                    if (maxAcc >= 70 || freq >= 0.5) {
                        records.add(SleepRecord(timeIn, "清醒"))
                    } else {
                        records.add(SleepRecord(timeIn, "浅睡"))
                    }
                } else {
                    records.add(SleepRecord(timeIn, "深睡"))
                }
                start = end
            }
            return records
        }

        @JvmStatic
        fun simplifyPoints(input: List<Point>): ArrayList<Point> {
            val lastIndex = input.size - 1
            var bestIndex = -1
            var bestDistance = 0f
            for (index in 1 until lastIndex) {
                val aimPoint = input[index]
                val bestPoint = input[0]
                val newPoint = input.last()
                // Measures the distance to the segment itself, not the infinite line, by clamping
                // the projection parameter to the range 0..1.
                fun perpendicularDistance(aim: Point, left: Point, right: Point): Float {
                    val (x0, y0) = aim.x to aim.y
                    val (x1, y1) = left.x to left.y
                    val (x2, y2) = right.x to right.y

                    var dx = x2 - x1
                    var dy = y2 - y1
                    val squareOfLine = dx * dx + dy * dy

                    // Position of the point's projection on the segment, relative to its length
                    val innerProduct: Float = if (squareOfLine == 0f) -1f else {
                        ((x0 - x1) * dx + (y0 - y1) * dy) / squareOfLine
                    }

                    val resultAjust = if (innerProduct < 0) {
                        // This is before the first point
                        0f to 0f
                    } else if (innerProduct > 1) {
                        // This is after the last point
                        dx to dy
                    } else {
                        dx *= innerProduct
                        dy *= innerProduct
                        dx to dy
                    }
                    val dx1 = x0 - (x1 + resultAjust.first)
                    val dy1 = y0 - (y1 + resultAjust.second)
                    val squareOfDiff = dx1 * dx1 + dy1 * dy1

                    return sqrt(squareOfDiff)
                }
                val distance = perpendicularDistance(aimPoint, bestPoint, newPoint)

                // The strict comparison keeps the first index when several points tie for the
                // farthest.
                if (distance > bestDistance) {
                    bestIndex = index
                    bestDistance = distance
                }
            }

            val temporaryResult = ArrayList<Point>().apply {
                if (bestDistance > 1.0) {
                    // 以最远的点为界，对前后两段进行递归处理
                    val left = input.subList(0, bestIndex + 1)
                    // Both halves contain the farthest point, and the add helper drops the left
                    // half's copy of it.
                    val right = input.subList(bestIndex, input.size)
                    add(simplifyPoints(left), simplifyPoints(right))
                } else {
                    add(input[0])
                    add(input[input.size - 1])
                }
            }

            return temporaryResult
        }

        /**
         * Drops the last element of `one` before appending `other`. Each recursive result has at
         * least two points, so the subList bounds hold.
         */
        private fun <E> ArrayList<E>.add(one: List<E>, other: List<E>) {
            addAll(one.subList(0, one.size - 1))
            addAll(other)
        }
    }
}
