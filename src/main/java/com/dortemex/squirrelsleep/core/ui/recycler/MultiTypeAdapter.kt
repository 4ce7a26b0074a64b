/*
 * Maps each item's type to a layout registered through addItemType and inflates a plain
 * BaseViewHolder for it. Filling the row is left to the item.
 */
package com.dortemex.squirrelsleep.core.ui.recycler

import android.annotation.SuppressLint
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of MultiTypeItems, each shown with the layout registered for its getItemType() through
 * addItemType. Binding is left to the item's onBind.
 */
abstract class MultiTypeAdapter<T : MultiTypeItem>(list: List<T>) :
    RecyclerView.Adapter<BaseViewHolder<T>>() {

    /**
     * Holds a copy of the given list; direct changes to it need a notify call before the rows
     * redraw.
     */
    var mDataList: MutableList<T> = list.toMutableList()

    private val layouts = SparseIntArray()

    /**
     * Rows whose item reports viewType are inflated from layout.
     */
    fun addItemType(viewType: Int, @LayoutRes layout: Int) {
        // A later call for the same type replaces the layout.
        layouts.put(viewType, layout)
    }

    /**
     * Replaces the whole list (null empties it) and redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    open fun setItems(list: List<T>?) {
        mDataList = list.orEmpty().toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = mDataList[position].getItemType()

    override fun getItemCount(): Int = mDataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        // An unregistered type reads layout 0 from the SparseIntArray, and inflating it fails.
        val view = LayoutInflater.from(parent.context).inflate(layouts.get(viewType), parent, false)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        mDataList[position].onBind(holder, holder.itemView)
    }
}
