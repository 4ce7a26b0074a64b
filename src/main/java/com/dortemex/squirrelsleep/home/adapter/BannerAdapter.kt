/*
 * Shows banner images and turns a banner's jumpUrl into navigation callbacks. BannerAdapter binds
 * each BannerItem's image with 10dp rounded corners and forwards clicks to the item's
 * onClickListener. onClickTabCheck parses jumpUrl in two independent regex passes, so one URL may
 * trigger both a second-type action and a tab switch or web link.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dortemex.squirrelsleep.base.banner.adapter.BannerImageAdapter
import com.dortemex.squirrelsleep.base.banner.holder.BannerImageHolder
import com.dortemex.squirrelsleep.base.banner.util.BannerUtils
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.model.Banner
import com.dortemex.squirrelsleep.home.viewmodel.HomeTabSelected

class BannerAdapter(list: List<BannerItem>) : BannerImageAdapter<BannerItem>(list) {
    override fun onBindView(holder: BannerImageHolder, data: BannerItem, position: Int, size: Int) {
        // Any exception while binding is caught and dropped, leaving the page partly bound instead
        // of crashing.
        runCatching {
            BannerUtils.setRadius(holder.imageView, dp(10f))
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
            holder.itemView.loadViewImage(data.banner.imageUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(dp(10))))
                .into(holder.imageView)
            holder.itemView.setDelayClickListener {
                data.onClickListener()
            }
        }
    }
}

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
