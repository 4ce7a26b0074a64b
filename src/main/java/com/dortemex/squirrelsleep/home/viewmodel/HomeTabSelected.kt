/*
 * A plain enum with no fields, so code can map each tab to its position by ordinal.
 */
package com.dortemex.squirrelsleep.home.viewmodel

/**
 * The home screen's bottom tabs, in the order they are shown: a tab's ordinal is its position.
 */
enum class HomeTabSelected {
    HOME,
    HELP_FALL_ASLEEP,
    SLEEP,
    REPORT,
    MINE,
}
