/*
 * Lists privilege items, registering item_vip_privileges for type 0, the type
 * ItemVipPrivilegesItem returns.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import com.dortemex.squirrelsleep.core.ui.recycler.MultiTypeAdapter
import com.dortemex.squirrelsleep.home.R

class ItemVipPrivilegesAdapter(list: MutableList<ItemVipPrivilegesItem>) :
    MultiTypeAdapter<ItemVipPrivilegesItem>(list) {

    init {
        addItemType(0, R.layout.item_vip_privileges)
    }
}
