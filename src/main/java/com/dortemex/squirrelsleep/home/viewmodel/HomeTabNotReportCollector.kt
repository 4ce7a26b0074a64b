/*
 * Maps each emitted value to a Boolean that is true unless it is HomeTabSelected.REPORT, and
 * passes it downstream.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import kotlinx.coroutines.flow.FlowCollector

private class HomeTabNotReportCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as HomeTabSelected) != HomeTabSelected.REPORT)
    }
}
