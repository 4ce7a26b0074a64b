/*
 * Builds and caches the app's PlatformInfo from app, device, screen and channel data plus the
 * persistent uuid. An init call fills the cache only if it is empty and returns its own object
 * without androidId, oaid or imei. A normal call builds the full record once; on later calls it
 * only retries androidId, imei, operators and oaid while they are null. Normal calls return
 * cachedInfo.clone(), or an empty PlatformInfo() if the cache is still null because building
 * threw.
 */
package com.dortemex.squirrelsleep.core.ext

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.ScreenUtils
import com.dortemex.squirrelsleep.core.config.GlobalConfig
import com.dortemex.squirrelsleep.core.datasource.UserProfile
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import java.util.UUID

var cachedInfo: PlatformInfo? = null
fun getPlatformInfo(context: Context?, init:Boolean = false): PlatformInfo {
    // The init branch skips the device identifiers entirely; fields it never set are filled by the
    // next normal call only if they read null.
    if (init){
        //初始化值
        return kotlin.runCatching {
            PlatformInfo().apply {
                markId = uuid
                channelId = ChannelIdExt.channelId
                productId = ChannelIdExt.defaultChannelId
                appName = AppUtils.getAppName()
                val n = AppUtils.getAppPackageName()
                // Keeps the package name from its first dot on, e.g. "com.dortemex.squirrelsleep"
                // becomes ".dortemex.squirrelsleep".
                baseType = n.substring(n.indexOf("."))
                version = GlobalConfig.versionName
                packageName = AppUtils.getAppPackageName()
                phoneBrand = DeviceUtils.getManufacturer()
                phoneModel = DeviceUtils.getModel()
                operators = PhoneUtils.getSimOperatorName()
                screenWidth = ScreenUtils.getScreenWidth()
                screenHeight = ScreenUtils.getScreenHeight()
                systemVersion = Build.VERSION.RELEASE.toString()
                installSource = 100L
                readAgreement = 0
            }
        }.getOrElse {
            // The fallback repeats the same assignments, so an exception from the first attempt is
            // simply tried once more.
            PlatformInfo().apply {
                markId = uuid
                channelId = ChannelIdExt.channelId
                productId = ChannelIdExt.defaultChannelId
                appName = AppUtils.getAppName()
                val n = AppUtils.getAppPackageName()
                baseType = n.substring(n.indexOf("."))
                version = GlobalConfig.versionName
                packageName = AppUtils.getAppPackageName()
                phoneBrand = DeviceUtils.getManufacturer()
                phoneModel = DeviceUtils.getModel()
                operators = PhoneUtils.getSimOperatorName()
                screenWidth = ScreenUtils.getScreenWidth()
                screenHeight = ScreenUtils.getScreenHeight()
                systemVersion = Build.VERSION.RELEASE.toString()
                installSource = 100L
                readAgreement = 0
            }
        }.also {
            // The init result is returned without cloning, and when a cache already exists it is
            // not stored at all.
            if (cachedInfo == null) {
                cachedInfo = it
            }
        }
    }

    //动态值
    kotlin.runCatching {
        // Exceptions in this block are swallowed. In this branch the new object is cached only
        // after every field is set. In the else branch, fields assigned before a failure keep
        // their values.
        if (cachedInfo == null) {
            //只动态一次
            PlatformInfo().apply {
                markId = uuid
                androidId = DeviceUtils.getAndroidID()
                oaid = UserProfile.getOaid()
                // The IMEI is read only with a non-null context and READ_PHONE_STATE granted; a
                // denied permission or any thrown exception leaves it null, so a later call tries
                // again.
                imei = kotlin.runCatching {
                    if (context != null) {
                        val havePermission = ContextCompat.checkSelfPermission(
                            context, Manifest.permission.READ_PHONE_STATE
                        ) == PackageManager.PERMISSION_GRANTED
                        if (havePermission) {
                            PhoneUtils.getIMEI()
                        } else {
                            null
                        }
                    } else null
                }.getOrNull()
                channelId = ChannelIdExt.channelId
                productId = ChannelIdExt.defaultChannelId
                appName = AppUtils.getAppName()
                val n = AppUtils.getAppPackageName()
                baseType = n.substring(n.indexOf("."))
                version = GlobalConfig.versionName
                packageName = AppUtils.getAppPackageName()
                phoneBrand = DeviceUtils.getManufacturer()
                phoneModel = DeviceUtils.getModel()
                operators = PhoneUtils.getSimOperatorName()
                screenWidth = ScreenUtils.getScreenWidth()
                screenHeight = ScreenUtils.getScreenHeight()
                systemVersion = Build.VERSION.RELEASE.toString()
                installSource = 100L
                readAgreement = 0
            }.also {
                cachedInfo = it
            }
        } else {
            // Only fields still null are fetched again; values already known are never refreshed.
            if (cachedInfo!!.androidId == null) {
                cachedInfo!!.androidId = DeviceUtils.getAndroidID()
            }
            if (cachedInfo!!.imei == null) {
                cachedInfo!!.imei = kotlin.runCatching {
                    if (context != null) {
                        val havePermission = ContextCompat.checkSelfPermission(
                            context, Manifest.permission.READ_PHONE_STATE
                        ) == PackageManager.PERMISSION_GRANTED
                        if (havePermission) {
                            PhoneUtils.getIMEI()
                        } else {
                            null
                        }
                    } else null
                }.getOrNull()
            }
            if (cachedInfo!!.operators == null) {
                cachedInfo!!.operators = PhoneUtils.getSimOperatorName()
            }
            if (cachedInfo!!.oaid == null) {
                cachedInfo!!.oaid = UserProfile.getOaid()
            }
        }
    }

    // 返回一次性的副本值，不直接返回原值
    return cachedInfo?.clone() ?: PlatformInfo()
}

/**
 * 生成和获取 UUID
 */
val uuid by MMKVStringReadDelegate("_UUID__") {
    // The lambda supplies a random UUID string to MMKVStringReadDelegate for key "_UUID__".
    UUID.randomUUID().toString()
}
