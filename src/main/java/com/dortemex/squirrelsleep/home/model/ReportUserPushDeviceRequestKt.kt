/*
 * Exposes the push platform constant to Java through the class ReportUserPushDeviceRequestKt.
 */
@file:JvmName("ReportUserPushDeviceRequestKt")

package com.dortemex.squirrelsleep.home.model

const val J_PUSH_PLATFORM = 1
