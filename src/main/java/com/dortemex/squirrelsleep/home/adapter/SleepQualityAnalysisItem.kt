/*
 * Binds one daily-report card that shows a three-column grid of sleep-quality entries, one per
 * index of its parallel lists. The outer item's onBind zips the five lists into
 * SleepQualityAnalysisDescItem objects and gives them to a new SleepQualityAnalysisDescAdapter on
 * the card's inner RecyclerView. Each entry then binds its own title, duration text, mark label,
 * mark tint and optional click icon.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R

/**
 * The lists are read by index, so element i of each list describes the same entry.
 */
class SleepQualityAnalysisItem(
    val titleString: List<String>,
    val contentString: List<String>,
    val clickListeners: List<() -> Unit>,
    val markColors: List<Int>,
    val markString: List<String>,
) : DailyReportBaseItem() {

    /**
     * The view type is returned by getItemType, and the layout is kept beside it for registration
     * elsewhere.
     */
    companion object {
        const val viewType = 2
        val layoutRes = R.layout.r2
    }

    override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
        super.onBind(holder, itemView)

        // If the view is missing or is not a RecyclerView, the card binds without its grid.
        val rv = holder?.getView<View>(R.id.zb) as? RecyclerView

        if (rv != null) {
            rv.layoutManager = GridLayoutManager(itemView.context, 3)
            // Each zip stops at the shorter list, so the grid has as many entries as the shortest
            // of the five lists; for example, three titles and two listeners give two entries.
            val data = titleString.zip(contentString).zip(markColors.zip(markString))
                .zip(clickListeners) { texts, clickListener ->
                    SleepQualityAnalysisDescItem(
                        texts.first.first,
                        texts.first.second,
                        clickListener,
                        texts.second.first,
                        texts.second.second
                    )
                }

            // A new adapter replaces the old one on every bind, so the grid always reflects this
            // item's current lists.
            rv.adapter = SleepQualityAnalysisDescAdapter(data)
        }
    }

    override fun getItemType(): Int {
        return viewType
    }

    inner class SleepQualityAnalysisDescAdapter(list: List<SleepQualityAnalysisDescItem>) :
        MultiTypeAdapter<SleepQualityAnalysisDescItem>(list) {

        init {
            // Type 0 matches the value that SleepQualityAnalysisDescItem.getItemType returns.
            addItemType(0, R.layout.s2)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // The padding is set again on each attach, so it overrides any padding from the
            // layout.
            recyclerView.setPadding(dp(20), dp(5), dp(20), dp(7))
            // The decoration is added only once per RecyclerView
            if (recyclerView.itemDecorationCount >= 1) {
                return
            }

            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {})
        }

    }

    /**
     * Although the outer item always passes a listener, the nullable type lets an entry hide its
     * click icon.
     */
    inner class SleepQualityAnalysisDescItem(
        val titleString: String,
        val contentString: String,
        val clickListener: (() -> Unit)?,
        val markColor: Int,
        val markString: String
    ) : DailyReportBaseItem() {
        override fun <T : MultiTypeItem> onBind(holder: BaseViewHolder<T>?, itemView: View) {
            super.onBind(holder, itemView)
            holder?.setText(
                R.id.Kj,
                titleString
            )

            if (contentString.isNotEmpty()) {
                holder?.setText(  R.id.Uf,
                    SpannableStringBuilder().apply {
                        // The "h" and "min" units are drawn in a smaller text size
                        Regex("(?=h|min)|(?<=h|min)").split(contentString).forEach {
                            if (it == "h" || it == "min") {
                                append(
                                    it,
                                    AbsoluteSizeSpan(dp(10)),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                            } else {
                                append(it)
                            }
                        }
                    })
            } else {
                // An empty duration is shown as "--" instead of an empty field.
                holder?.setText(
                    R.id.Uf,
                    "--"
                )
            }

            holder?.setText(
                R.id.Qg,
                markString
            )

            holder?.setText(
                R.id.Kj,
                titleString
            )

            // The icon is made visible explicitly, so a recycled view that was previously hidden
            // shows again.
            clickListener?.let {
                holder?.setVisible(R.id.i8, true)
                holder?.getView<View>(R.id.i8)?.setDelayClickListener {
                    clickListener.invoke()
                }
            } ?: kotlin.run {
                // Setting it to GONE means a recycled view never keeps a previous entry's icon or
                // listener visible.
                holder?.getView<View>(R.id.i8)?.setVisibility(View.GONE)
            }

            // The mark's background keeps its shape and is only recoloured with this entry's
            // color.
            holder?.getView<View>(R.id.Qg)
                ?.setBackgroundTintList(ColorStateList.valueOf(markColor))
        }

        override fun getItemType(): Int {
            return 0
        }
    }
}
