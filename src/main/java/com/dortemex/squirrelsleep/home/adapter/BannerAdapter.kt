package com.dortemex.squirrelsleep.home.adapter

import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dortemex.squirrelsleep.base.banner.adapter.BannerImageAdapter
import com.dortemex.squirrelsleep.base.banner.holder.BannerImageHolder
import com.dortemex.squirrelsleep.base.banner.util.BannerUtils
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener

class BannerAdapter(list: List<BannerItem>) : BannerImageAdapter<BannerItem>(list) {
    override fun onBindView(holder: BannerImageHolder, data: BannerItem, position: Int, size: Int) {
        // Any exception thrown while binding is swallowed, so a failing banner stays unbound
        // instead of crashing the carousel.
        runCatching {
            BannerUtils.setRadius(holder.imageView, dp(10f))
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
            // Rounded corners are applied both to the view and to the loaded bitmap, with the same
            // 10dp radius.
            holder.itemView.loadViewImage(data.banner.imageUrl)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(dp(10))))
                .into(holder.imageView)
            holder.itemView.setDelayClickListener {
                data.onClickListener()
            }
        }
    }
}
