/*
 * Lists benefit items, registering item_vip_benefits for type 0, the only type ItemVipBenefitsItem
 * returns.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class ItemVipBenefitsAdapter(list: MutableList<ItemVipBenefitsItem>) :
    MultiTypeAdapter<ItemVipBenefitsItem>(list) {
    init {
        addItemType(0, R.layout.item_vip_benefits)
    }
}
