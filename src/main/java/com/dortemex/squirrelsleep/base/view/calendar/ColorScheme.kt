/*
 * Shared mutable colors that DayAdapter reads when creating cells and DayItem reads when binding.
 * A change shows only on cells created or bound afterwards. Backgrounds set to 0 are fully
 * transparent.
 */
package com.dortemex.squirrelsleep.base.view.calendar

import android.graphics.Color

object ColorScheme {
    var headerBackgroundColor: Int = 0
    var headerTextColor: Int = Color.parseColor("#99FFFFFF")

    var dayBackgroundColor : Int = 0
    var dayTextColor   : Int = Color.WHITE
    
    var sleepReportBackgroundColor : Int = 0
    var sleepReportTextColor   : Int = Color.parseColor("#66FFFFFF")

    var selectedBackgroundColor: Int = 0
    var selectedTextColor     : Int = Color.parseColor("#296CF5")

    var normalTextColor: Int = Color.WHITE
    var normalBackgroundColor: Int = Color.parseColor("#296CF5")
}
