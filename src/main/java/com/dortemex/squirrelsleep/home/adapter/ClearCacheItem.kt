/*
 * Holds one row of the clear-cache list: a list of strings, a title, a size already turned into
 * text and an optional clear callback. The secondary constructor takes a raw byte count, raises
 * zero or negative values to 0, and formats the count through formatSizeText. onBind writes the
 * title and size into two views and sends a third view's click to the callback. getItemType
 * returns 0 to match the only type ClearCacheAdapter registers.
 */
package com.dortemex.squirrelsleep.home.adapter

import android.view.View
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ui.recycler.BaseViewHolder
import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeItem
import com.dortemex.squirrelsleep.home.R

data class ClearCacheItem(
    val listFiles: List<String>,
    val title: String,
    val size: String,
    val onClearClick: (() -> Unit)? = null,
) : MultiTypeItem() {

    /**
     * The listParentFiles argument becomes listFiles. A size of 0 or less formats as "0B".
     */
    constructor(
        listParentFiles: List<String>,
        title: String,
        size: Long,
        onClearClick: (() -> Unit)? = null,
    ) : this(listParentFiles, title, formatSizeText(if (size <= 0) 0 else size), onClearClick)

    companion object {
        // Byte count as B/KB/MB/GB/TB with up to two decimals; a fraction rounding to 100 shows as .99
        private fun formatSizeText(size: Long): String {
            // The threshold is 2^40. The first three factors fit in an Int and only the last is
            // Long, so the product does not overflow.
            return if (size >= 1024 * 1024 * 1024 * 1024.toLong()) {
                // shr and `and` are infix calls of equal precedence, evaluated left to right. This
                // takes (size shr 30) and 0x3FF, which is the 0..1023 remainder below one TB
                // counted in GB.
                val tempValue = size shr 30 and 0x3FF
                // This turns the remainder into hundredths, rounded to nearest, since 512 is half
                // of 1024. The same step appears in every branch.
                val decimalValue = (tempValue * 100 + 512) / 1024
                var decimalStr = ""
                when {
                    // A zero decimal leaves no suffix, so exactly 1024 bytes prints "1KB".
                    decimalValue > 0 -> {
                        when {
                            // The ranges are tested in order, so 100 lands here and 10 lands in
                            // the next branch as ".10".
                            decimalValue in 100..Long.MAX_VALUE -> {
                                decimalStr = ".99"
                            }

                            decimalValue in 10..100 -> {
                                decimalStr = ".$decimalValue"
                            }

                            decimalValue in 1..10 -> {
                                decimalStr = ".0$decimalValue"
                            }
                        }
                    }
                }
                "${(size shr 40)}${decimalStr}TB"
            } else if (size >= 1024 * 1024 * 1024) {
                val tempValue = size shr 20 and 0x3FF
                val decimalValue = (tempValue * 100 + 512) / 1024
                var decimalStr = ""
                when {
                    decimalValue > 0 -> {
                        when {
                            decimalValue in 100..Long.MAX_VALUE -> {
                                decimalStr = ".99"
                            }

                            decimalValue in 10..100 -> {
                                decimalStr = ".$decimalValue"
                            }

                            decimalValue in 1..10 -> {
                                decimalStr = ".0$decimalValue"
                            }
                        }
                    }
                }
                "${size shr 30}${decimalStr}GB"
            } else if (size >= 1024 * 1024) {
                // Example: 5550080 bytes gives size shr 10 = 5420, and 5420 and 0x3FF = 300. Then
                // (30000+512)/1024 = 29, so the text is "5.29MB".
                val tempValue = size shr 10 and 0x3FF
                val decimalValue = (tempValue * 100 + 512) / 1024
                var decimalStr = ""
                when {
                    decimalValue > 0 -> {
                        when {
                            decimalValue in 100..Long.MAX_VALUE -> {
                                decimalStr = ".99"
                            }

                            decimalValue in 10..100 -> {
                                decimalStr = ".$decimalValue"
                            }

                            decimalValue in 1..10 -> {
                                decimalStr = ".0$decimalValue"
                            }
                        }
                    }
                }
                "${size shr 20}${decimalStr}MB"
            } else if (size >= 1024) {
                val tempValue = size and 0x3FF
                // Example: 1536 bytes gives 512, then 51712/1024 = 50, so "1.50KB". 2047 bytes
                // gives 100, so "1.99KB". 1034 bytes gives 1, so "1.01KB".
                val decimalValue = (tempValue * 100 + 512) / 1024
                var decimalStr = ""
                when {
                    decimalValue > 0 -> {
                        when {
                            decimalValue in 100..Long.MAX_VALUE -> {
                                decimalStr = ".99"
                            }

                            decimalValue in 10..100 -> {
                                decimalStr = ".$decimalValue"
                            }

                            decimalValue in 1..10 -> {
                                decimalStr = ".0$decimalValue"
                            }
                        }
                    }
                }
                "${(size shr 10)}${decimalStr}KB"
            } else {
                "${size}B"
            }
        }
    }


    /**
     * holder is nullable. When it is null, only the super call runs and no views are filled.
     */
    override fun <T : MultiTypeItem> onBind(
        holder: BaseViewHolder<T>?,
        view: View,
    ) {
        super.onBind(holder, view)
        holder?.setText(R.id.Kj, title)
        holder?.setText(R.id.xi, size)
        // A click runs onClearClick when one was given. With the default null the click does
        // nothing.
        holder?.getView<View>(R.id.Lf)?.setDelayClickListener(
            clickAction = {
                onClearClick?.invoke()
            }
        )
    }

    /**
     * This must stay equal to the type id passed to addItemType in ClearCacheAdapter.
     */
    override fun getItemType(): Int {
        return 0
    }

}
