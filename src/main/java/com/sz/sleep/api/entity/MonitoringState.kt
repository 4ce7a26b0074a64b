/*
 * States a monitoring session moves through, including pause and error.
 */
package com.sz.sleep.api.entity

/**
 * 监测状态
 */
enum class MonitoringState {
    IDLE,
    STARTING,
    MONITORING,
    PAUSED,
    STOPPING,
    STOPPED,
    ERROR
}
