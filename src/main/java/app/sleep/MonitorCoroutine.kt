/*
 * Runs one sleep-monitoring pass: SensorFlow emissions are produced on the Default dispatcher and
 * collected by a SleepMonitorCollector bound to the monitor. Only when collection ends normally
 * does SleepMonitor.onSleepDetected record the sleep time. Errors are logged inside the flow, then
 * handled by the outer catches, which clear the helper's monitorJob.
 */
package app.sleep

import analysis.LogHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

class MonitorCoroutine(private val monitor: SleepMonitor) {

    suspend fun execute() {
        val sensorFlow = SensorFlow()

        try {
            sensorFlow
                .flowOn(Dispatchers.Default)
                .catch { e ->
                    when (e) {
                        is CancellationException ->
                            LogHelper.log("监测被取消：${e.message}", "SleepMonitoringCoroutine")

                        else ->
                            LogHelper.log("监测过程中发生异常：${e.message}", "SleepMonitoringCoroutine")
                    }
                    // Rethrowing after logging lets the outer try handle the failure, so
                    // onSleepDetected is skipped whenever collection fails or is cancelled.
                    throw e
                }
                .collect(SleepMonitorCollector(monitor))
            // 🛌 用户入睡时间……

            SleepMonitor.onSleepDetected(monitor)
        } catch (e: CancellationException) {
            monitor.sleepHelper.monitorJob = null // 清除 Job 引用
            LogHelper.log("🔄 监测已取消，准备重新开始观察", "SleepMonitoringCoroutine")
        } catch (e: Exception) {
            LogHelper.log("⚠️ 监测过程中发生意外异常：${e.message}", "SleepMonitoringCoroutine")
            monitor.sleepHelper.monitorJob = null
        }
    }
}
