/*
 * Lambda that returns the app's package name with an alarm-action suffix appended.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep

import com.blankj.utilcode.util.Utils

private val ActionAlarmProvider = {
    Utils.getApp().packageName + ".action.ACTION_ALARM"
}
