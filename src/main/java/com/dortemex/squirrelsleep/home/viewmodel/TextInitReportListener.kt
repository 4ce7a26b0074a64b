/*
 * Logs a received MonitoringResult at debug level, then calls release on the SleepMonitorApi it
 * was built with.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import android.util.Log
import com.sz.sleep.api.SleepMonitorApi
import com.sz.sleep.api.entity.MonitoringResult

internal class TextInitReportListener(val api: SleepMonitorApi) : (MonitoringResult) -> Unit {
    override fun invoke(result: MonitoringResult) {
        Log.d("TAG", " 报告 $result")
        api.release()
    }
}
