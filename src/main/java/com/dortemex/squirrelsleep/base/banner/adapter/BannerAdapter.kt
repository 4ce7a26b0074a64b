/*
 * Base RecyclerView adapter for a banner carousel that keeps its own copy of the data and maps
 * each adapter position to a data index through BannerUtils.getRealPosition, asking for looping
 * only when loopMode is 2. With more than one item, the item count is padded by loopMode, so
 * adapter positions and data indices differ. Binding stores the item and its real index as view
 * tags, and the click handler installed at creation reads them to call OnBannerListener.
 * Subclasses create and fill holders through IViewHolder.
 */
package com.dortemex.squirrelsleep.base.banner.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.base.banner.holder.IViewHolder
import com.dortemex.squirrelsleep.base.banner.listener.OnBannerListener
import com.dortemex.squirrelsleep.base.banner.util.BannerUtils
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener

/**
 * Description: 轮播图 adapter的基类
 */
abstract class BannerAdapter<T, VH : RecyclerView.ViewHolder>(datas: List<T>) : RecyclerView.Adapter<VH>(),
    IViewHolder<T, VH> {
    protected var datas: MutableList<T> = ArrayList()

    /*
    此处定义了轮播的模式
     */
    private var loopMode = 2
    private var listener: OnBannerListener<T>? = null
    private var boundViewHolder: VH? = null

    init {
        updateDatas(datas)
    }

    /**
     * The handler reads the data and the real index from tags that onBindViewHolder sets, so it
     * relies on the holder having been bound first.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val holder = onCreateHolder(parent, viewType)
        holder!!.itemView.setDelayClickListener { // 对点击事件的封装
            if (listener != null) {
                val data = holder.itemView.getTag(R.id.J0) as T
                val realPosition = holder.itemView.getTag(R.id.K0) as Int
                listener!!.onBannerClick(data, realPosition)
            }
        }
        return holder
    }

    fun getItem(position: Int): T? {
        return if (position > datas!!.size - 1) {
            null
        } else datas!![position]
    }

    /**
     * 获取 真实的 数据数量
     */
    val realCount: Int
        get() = datas!!.size

    fun getRealItem(position: Int): T? {
        val realPosition = getRealPosition(position)
        return if (realPosition > datas!!.size - 1) {
            null
        } else datas!![realPosition]
    }

    /**
     * #  核心类 ！！！  通过 BannerUtils.getRealPosition(loopMode == 2, position, realCount);
     */
    fun getRealPosition(indicatorPosition: Int): Int { // 计算出了真实的位置
        val isLoop = loopMode == 2
        return BannerUtils.getRealPosition(isLoop, indicatorPosition, realCount)
    }

    val boundHolder: VH?
        get() = boundViewHolder

    /**
     * A null list is treated as empty. The entries are copied into the owned list, then the whole
     * adapter is refreshed.
     */
    fun updateDatas(datas: List<T>?) {
        var datas = datas
        if (datas == null) {
            datas = ArrayList()
        }
        this.datas!!.clear()
        this.datas!!.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Only the value 2 turns on looping in getRealPosition, and the same number is added to the
     * page count in getItemCount.
     */
    fun setLoopMode(loopMode: Int) {
        this.loopMode = loopMode
    }

    fun setListener(listener: OnBannerListener<T>?) {
        this.listener = listener
    }

    /**
     * With 3 items and loopMode 2 this reports 5 pages. With 0 or 1 item it reports the plain
     * count, so a single banner gets no padding.
     */
    override fun getItemCount(): Int {
        return if (realCount > 1) {
            realCount + loopMode
        } else realCount
    }

    /**
     * Records the last bound holder, which boundHolder exposes.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        boundViewHolder = holder
        val realPosition = getRealPosition(position)
        val data = datas!![realPosition]
        holder!!.itemView.setTag(R.id.J0, data) // 大的逻辑设计
        holder.itemView.setTag(R.id.K0, realPosition)
        onBindView(holder, datas!![realPosition], realPosition, realCount)
        if (listener != null) {
            holder.itemView.setDelayClickListener {
                listener!!.onBannerClick(data, realPosition)
            }
        }
    }
}
