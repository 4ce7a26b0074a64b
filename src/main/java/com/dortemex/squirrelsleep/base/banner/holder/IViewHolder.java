/*
 * Generic contract for building banner pages: the VH that onCreateHolder returns is the type that
 * onBindView later fills with its T item.
 */
package com.dortemex.squirrelsleep.base.banner.holder;

import android.view.ViewGroup;

/**
 * How a banner adapter makes its pages: onCreateHolder builds a page's holder, onBindView fills
 * it with data, the page's real position among size items.
 */
public interface IViewHolder<T, VH> {
    VH onCreateHolder(ViewGroup parent, int viewType);

    void onBindView(VH holder, T data, int position, int size);
}
