/*
 * Reuses SleepSnoreItem's binding of the snore data under its own question title, then overwrites
 * the R.id.Kj text with an ambient-sound label once the parent has bound.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R

class SleepAmbientSoundItem(
    snoreData: List<Pair<Long, Int?>>?
) : SleepSnoreItem(snoreData, "你的睡眠呼吸是否健康？") {
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)
        holder?.setText(R.id.Kj, "环境音分析")
    }
}
