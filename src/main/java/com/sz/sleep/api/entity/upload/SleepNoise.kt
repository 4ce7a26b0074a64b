package com.sz.sleep.api.entity.upload

/**
 * 一次噪音采样
 */
data class SleepNoise(
    val decibel: Int,
    val time: String,
    val timeMillis: Long
)
