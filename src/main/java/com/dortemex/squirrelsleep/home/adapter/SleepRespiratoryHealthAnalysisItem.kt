/*
 * Builds the respiratory-health card of the daily report. onBind fills the snore-loudness shares,
 * a snore-degree label and bar, and an apnea-per-hour label and bar from the constructor values,
 * and it also sets up the membership masks. The mask state comes from the inherited hasVip and
 * onceHadVip fields. applyPayloads overwrites those fields from a Bundle and reapplies them to the
 * view that is already bound, without a full rebind. A private nested adapter and item type turn
 * each contentStrings pair into a title and a number-emphasised value in a three-column grid.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.view.isGone
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.getColorRes
import com.dortemex.squirrelsleep.core.ext.getStringRes
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.ItemSleepRespiratoryHealthAnalysisBinding

@SuppressLint("SetTextI18n")
class SleepRespiratoryHealthAnalysisItem(
    val contentStrings: List<Pair<String, String>>,
    val snoreDegree: Int,
    val apneaWithHour: Int,
    val snoreLowCount: Int,
    val snoreMiddleCount: Int,
    val snoreHighCount: Int,
) : DailyReportBaseItem(){

    /**
     * Grid cell for one contentStrings pair. Its item type 0 must match the layout that
     * SleepSnoreAndApneaAdapter registers under 0.
     */
    private inner class SleepSnoreAndApneaDescItem(
        val titleString: String,
        val contentString: String,
    ) : DailyReportBaseItem() {
        override fun getItemType(): Int = 0

        override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
            super.onBind(holder, itemView)
            holder?.setText(R.id.tvTitle, titleString)
            if (contentString.isNotEmpty()) {
                // The regex splits the text into alternating numeric and non-numeric runs. For
                // "12.5h" the runs are "12.5", appended at its normal size, and "h", appended with
                // a 10dp absolute size span.
                holder?.setText(R.id.tvContent, SpannableStringBuilder().apply {
                    // Numeric runs keep their size, the non-numeric runs (units) are shrunk
                    "([\\d.:]+)|([^\\d.:]+)".toRegex().findAll(contentString)
                        .forEach {
                            if ("([^\\d.:]+)".toRegex().matches(it.value)) {
                                append(
                                    it.value,
                                    AbsoluteSizeSpan(dp(10)),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                            } else {
                                append(it.value)
                            }
                        }
                })
            } else {
                // Empty content shows a dash placeholder instead of a blank cell.
                holder?.setText(R.id.tvContent, "--")
            }
        }
    }

    private inner class SleepSnoreAndApneaAdapter(dataList: List<SleepSnoreAndApneaDescItem>) :
        MultiTypeAdapter<SleepSnoreAndApneaDescItem>(dataList) {

        init {
            addItemType(0, R.layout.item_sleep_snore_and_apnea_desc)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)

            // onBind creates a new adapter every time, so this guard keeps repeated attaches from
            // stacking more decorations. The side padding is set only together with the first
            // decoration.
            if (recyclerView.itemDecorationCount >= 1) return

            recyclerView.setPadding(dp(20), 0, dp(30), 0)
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State,
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each cell gets 20dp above and below and no horizontal offset; the side
                    // spacing comes from the RecyclerView padding.
                    outRect.set(dp(0), dp(20), dp(0), dp(20))
                }
            })
        }
    }

    override fun getItemType(): Int = VIEW_TYPE

    @SuppressLint("SetTextI18n")
    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)

        ItemSleepRespiratoryHealthAnalysisBinding.bind(itemView).apply {
            // runCatching discards any failure in the mask setup, so the rest of the card still
            // binds.
            runCatching {
                arrayOf(gMask3, gMask4, gMask5).forEach {
                    // Only mask groups 3 to 5 follow hasVip; groups 1 and 2 are hidden
                    // unconditionally further down.
                    it.isGone = hasVip
                }
                arrayOf(tvMaskContent1, tvMaskContent2, tvMaskContent3, tvMaskContent4, tvMaskContent5)
                    .forEach {
                        if (onceHadVip) {
                            it.text = getStringRes(R.string.mask_content)
                        } else {
                            it.text = getStringRes(R.string.mask_content)
                        }
                    }
                // Every mask view forwards its clicks to the inherited onMaskClick callback
                // through the delayed click listener.
                arrayOf(vMask1, vMask2, vMask3, vMask4, vMask5).forEach { view ->
                    view.setDelayClickListener {
                        onMaskClick.invoke()
                    }
                }
            }
            rvHealth.apply {
                layoutManager = GridLayoutManager(itemView.context, 3)

                // Each contentStrings pair becomes one cell, in list order, across the three grid
                // columns.
                adapter = SleepSnoreAndApneaAdapter(contentStrings.map {
                    SleepSnoreAndApneaDescItem(
                        it.first,
                        it.second
                    )
                })

                isGone = true
            }

            gMask1.isGone = true
            gMask2.isGone = true
            gApneaHealth.isGone = true

            // With no snore events, all three shares read 0% and the loudness bar is not updated.
            // This branch also keeps the division below from dividing by zero.
            when {
                (snoreLowCount + snoreMiddleCount + snoreHighCount) == 0 -> {
                    tvSnoreLoudnessLightDesc.text = "0%"
                    tvSnoreLoudnessBigDesc.text = "0%"
                    tvSnoreLoudnessBiggerDesc.text = "0%"
                }

                else -> {
                    // Adding half the total before integer division rounds to the nearest value.
                    // Counts 2, 1, 0 give (200+1)/3=67, 101/3=33 and 1/3=0. Counts 1, 1, 1 give 33
                    // each, summing to 99, while counts 1, 1, 4 give 17, 17 and 67, summing to
                    // 101.
                    val totalCount = snoreLowCount + snoreMiddleCount + snoreHighCount
                    // Rounded percentage of each loudness level
                    val (lowStf, bigStf, biggerStf) = listOf<Int>(
                        snoreLowCount,
                        snoreMiddleCount,
                        snoreHighCount
                    ).map { (it * 100 + totalCount / 2) / totalCount }

                    tvSnoreLoudnessLightDesc.text = "${lowStf}%"
                    tvSnoreLoudnessBigDesc.text = "${bigStf}%"
                    tvSnoreLoudnessBiggerDesc.text = "${biggerStf}%"

                    // The value list and the color list are matched by index, with the lowest
                    // loudness first.
                    pgvrSnoreLoudness.setProgress(
                        listOf(lowStf, bigStf, biggerStf),
                        listOf(
                            getColorRes(R.color.snore_loudness_light),
                            getColorRes(R.color.snore_loudness_big),
                            getColorRes(R.color.snore_loudness_bigger)
                        )
                    )
                }
            }

            // Branches are checked in order, so a snoreDegree of exactly 50 takes the first label.
            // The effective bands are up to 50, 51 to 70, and above 70, and the color choice below
            // repeats them.
            tvSnoreDegreeContent.text = when (snoreDegree) {
                in Int.MIN_VALUE..50 -> {
                    "轻度"
                }

                in 50..70 -> {
                    "中度"
                }

                else -> {
                    "重度"
                }
            }
            // The raw snoreDegree is passed unscaled as the only bar value.
            pgvrSnoreDegree.setProgress(
                listOf(snoreDegree),
                listOf(
                    when (snoreDegree) {
                        in Int.MIN_VALUE..50 -> {
                            getColorRes(R.color.snore_degree_light)
                        }

                        in 50..70 -> {
                            getColorRes(R.color.snore_degree_middle)
                        }

                        else -> {
                            getColorRes(R.color.snore_degree_heavy)
                        }
                    }
                )
            )

            // The apnea bands per hour are up to 4, 5 to 14, 15 to 29, and 30 or more; the bar
            // colors below use the same bands.
            tvApneaContent.text = when (apneaWithHour) {
                in Int.MIN_VALUE..4 -> {
                    "正常"
                }

                in 5..14 -> {
                    "轻度"
                }

                in 15 until 30 -> {
                    "中度"
                }

                else -> {
                    "重度"
                }
            }
            // The bar value scales events per hour against 45 with integer division. For example,
            // 9 gives 20 and 30 gives 66, and any value above 45 gives more than 100.
            val sau = 45
            pgvrApnea.setProgress(
                listOf(apneaWithHour * 100 / sau),
                listOf(
                    when (apneaWithHour) {
                        in Int.MIN_VALUE..4 -> {
                            getColorRes(R.color.apnea_normal)
                        }

                        in 5..14 -> {
                            getColorRes(R.color.apnea_light)
                        }

                        in 15 until 30 -> {
                            getColorRes(R.color.apnea_middle)
                        }

                        else -> {
                            getColorRes(R.color.apnea_heavy)
                        }
                    }
                )
            )
        }
    }

    /**
     * Only the first payload is read, and only if it is a Bundle; missing keys default to false.
     * The flags are stored on the item, so a later full onBind reuses them. The same mask logic as
     * in onBind is then applied to boundView.
     */
    override fun applyPayloads(payloads: List<Any?>) {
        if (payloads.isNotEmpty()) {
            (payloads.first() as? Bundle)?.apply {
                runCatching {
                    hasVip = getBoolean("HAS_VIP", false)
                    onceHadVip = getBoolean("ONCE_HAD_VIP", false)
                    // If boundView is null, the !! throws inside runCatching. The flags are
                    // already updated by then, but the view is left as it was.
                    ItemSleepRespiratoryHealthAnalysisBinding.bind(boundView!!).apply {

                        arrayOf(gMask3, gMask4, gMask5).forEach {
                            it.isGone = hasVip
                        }
                        arrayOf(tvMaskContent1, tvMaskContent2, tvMaskContent3, tvMaskContent4, tvMaskContent5)
                            .forEach {
                                if (onceHadVip) {
                                    it.text = getStringRes(R.string.mask_content)
                                } else {
                                    it.text = getStringRes(R.string.mask_content)
                                }
                            }
                        arrayOf(vMask1, vMask2, vMask3, vMask4, vMask5).forEach { view ->
                            view.setDelayClickListener {
                                onMaskClick.invoke()
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Returned by getItemType for every instance of this item.
         */
        const val VIEW_TYPE = 9

        @LayoutRes
        fun layoutRes(): Int = R.layout.item_sleep_respiratory_health_analysis
    }
}
