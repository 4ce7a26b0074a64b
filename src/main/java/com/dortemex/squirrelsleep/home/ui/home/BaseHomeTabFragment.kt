/*
 * Ties the home tabs' visibility callbacks to three hooks that default to no-ops, so a tab
 * overrides only what it uses.
 */
package com.dortemex.squirrelsleep.home.ui.home

import androidx.viewbinding.ViewBinding
import com.dortemex.squirrelsleep.base.BaseFragment

/**
 * 首页 tab 页面基类：页面显示时加载页面音频数据并恢复 banner 轮播，隐藏时暂停轮播。
 */
abstract class BaseHomeTabFragment<VB : ViewBinding> : BaseFragment<VB>() {

    override fun onPageShow() {
        super.onPageShow()
        // This runs on every onPageShow, before the banner resumes, so a tab that needs a single
        // load must guard it.
        loadAudioPage()
        resumeBannerAutoPlay()
    }

    override fun onPageHide() {
        super.onPageHide()
        pauseBannerAutoPlay()
    }

    /**
     * 加载本页的音频数据
     */
    open fun loadAudioPage() {
    }

    /**
     * 恢复 banner 自动轮播
     */
    open fun resumeBannerAutoPlay() {
    }

    /**
     * 暂停 banner 自动轮播
     */
    open fun pauseBannerAutoPlay() {
    }
}
