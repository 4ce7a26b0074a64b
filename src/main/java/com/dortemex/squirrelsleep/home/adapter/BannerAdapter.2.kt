package com.dortemex.squirrelsleep.home.adapter

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.home.model.Banner
import com.dortemex.squirrelsleep.home.viewmodel.HomeTabSelected

/**
 * Both patterns run on every call, so one jumpUrl can trigger two callbacks.
 */
fun Banner.onClickTabCheck(
    onWebClickTransform: (url: String) -> Unit = { },
    onHomeTabChanged: (HomeTabSelected) -> Unit = {},
    audioInfoByAudioId: (Long) -> Unit = {},
    audioGroupByGroupId: (Long) -> Unit = {},
    onSecondTypeTransform: (SecondTypeBannerEnum) -> Unit = {},
) {
    // 第一层地址
    val by = runCatching {
        """(?<=app://[a-zA-Z_]{1,100}/)(.*)""".toRegex().find(jumpUrl)!!.value
    }.onFailure {
        // With no segment after the first '/', find returns null and !! throws; the error is only
        // logged.
        LogUtils.e(it.stackTraceToString())
    }
    by.onSuccess {
        LogUtils.e(it)
        when (it) {
            "vip" -> {
                onSecondTypeTransform(SecondTypeBannerEnum.VIP)
            }
        }
    }

    // Target right after "app://", up to the first '/' or '='
    runCatching {
        """(?<=app://)(.*?)(?=[/=].*?)""".toRegex().find(jumpUrl)!!.value
    }.onSuccess {
        when (it) {
            "home_page", "help_sleep", "sleep", "report", "my" -> {
                mapOf(
                    "home_page" to HomeTabSelected.HOME,
                    "help_sleep" to HomeTabSelected.HELP_FALL_ASLEEP,
                    "sleep" to HomeTabSelected.SLEEP,
                    "report" to HomeTabSelected.REPORT,
                    "my" to HomeTabSelected.MINE,
                )[it]?.also { tab ->
                    onHomeTabChanged(
                        tab
                    )
                }
            }

            "url" -> {
                onWebClickTransform(jumpUrl.replace("app://url=", ""))
            }
        }
    }


}
