/*
 * Holds the coroutine scope and job slot used for monitoring, plus a sleep2 helper whose sleepTime
 * field is stamped when sleep is detected.
 */
package app.sleep

import analysis.LogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class SleepMonitor(
    val sleepHelper: app.sleep2.SleepMonitor
) {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope's other children.
     */
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
   var job: Job? = null

        companion object{
        fun onSleepDetected(monitor: SleepMonitor){
            val sleepHelper = monitor.sleepHelper
            val now = System.currentTimeMillis()
            sleepHelper.sleepTime = now
            val duration = (now - sleepHelper.monitorStart) / 1000 / 60
            LogHelper.log("✅ 成功检测到用户入睡，时间：$now", "SleepMonitoringCoroutine")

        }
    }
}
