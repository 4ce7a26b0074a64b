/*
 * Hosts one WebView in a fragment. initViews applies the settings and attaches the fragment's two
 * client objects, loadHtml and loadUrl supply content, canGoBack and goBack use its history, and
 * onDestroyView tears it down. Every call goes through the nullable binding, so calls made while
 * no view is bound do nothing.
 */
package com.dortemex.squirrelsleep.base

import android.annotation.SuppressLint
import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dortemex.squirrelsleep.base.databinding.FragmentWebviewBinding

abstract class BaseWebViewFragment : BaseFragment<FragmentWebviewBinding>() {

    override fun getPageName() = "BaseWebViewFragment"
    override fun getLayoutId(): Int = R.layout.fragment_webview
    override val binding: FragmentWebviewBinding? by FragmentViewBindingDelegate(FragmentWebviewBinding::class.java)

    /**
     * Both clients are created once per fragment instance, so a view built again later gets the
     * same objects.
     */
    private val webViewClient = object : WebViewClient() {}
    private val webChromeClient: WebChromeClient = object : WebChromeClient() {}

    override fun initViews() {
        binding?.mWebView?.configureWebView()
    }

    override fun onDestroyView() {
        binding?.mWebView?.apply {
            stopLoading()
            removeAllViews()
            clearCache(true)
            clearHistory()
            (parent as? ViewGroup)?.removeView(this)
            destroy()
        }
        super.onDestroyView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun WebView.configureWebView() {
        settings.apply {
            setSupportZoom(true)
            setLoadWithOverviewMode(true)
            useWideViewPort = true
            defaultTextEncodingName = "utf-8"
            loadsImagesAutomatically = true
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            displayZoomControls = true
            allowFileAccess = true
            setNeedInitialFocus(true)
            databaseEnabled = true
            builtInZoomControls = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            cacheMode = -1
        }
        this.webChromeClient = this@BaseWebViewFragment.webChromeClient
        this.webViewClient = this@BaseWebViewFragment.webViewClient
    }

    fun getWebChromeClient(): WebChromeClient {
        return this.webChromeClient
    }

    fun loadHtml(data: String) {
        // The data is passed base64-encoded, so characters like '#' or '%' need no escaping.
        val encoded = Base64.encodeToString(data.toByteArray(Charsets.UTF_8), Base64.NO_PADDING)
        // The charset in the MIME type makes the decoded bytes read as UTF-8, matching the
        // encoding above.
        binding?.mWebView?.loadData(encoded, "text/html;charset=UTF-8", "base64")
    }

    /**
     * A null map uses the one-argument loadUrl. Any non-null map, even an empty one, is sent as
     * extra request headers.
     */
    fun loadUrl(url: String, header: Map<String, String>? = null) {
        if (header == null) {
            binding?.mWebView?.loadUrl(url)
        } else {
            binding?.mWebView?.loadUrl(url, header)
        }
    }

    /**
     * Returns null rather than false when no view is bound.
     */
    fun canGoBack(): Boolean? {
        return this.binding?.mWebView?.canGoBack()
    }

    fun goBack() {
        binding?.mWebView?.goBack()
    }


}
