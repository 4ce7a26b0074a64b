/*
 * Loads one web page in a BaseWebViewFragment, built as a URL prefix from BaseUrlDelegate followed
 * by a path from the arguments. Optional request headers come in as a JSON string argument and are
 * decoded just before the load in onViewCreated.
 */
package com.dortemex.squirrelsleep.base.common

import android.os.Bundle
import android.view.View
import com.dortemex.squirrelsleep.base.BaseWebViewFragment
import com.dortemex.squirrelsleep.core.ext.BaseUrlDelegate
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.core.network.config_moshi.mapType

class CommonWebViewFragment : BaseWebViewFragment() {

    val uplPathPrefix by BaseUrlDelegate
    /**
     * Decodes the CUSTOM_HEADER argument back into a map. The result is null when the argument is
     * absent, when the fragment has no arguments (requireArguments throws), or when the JSON fails
     * to parse.
     */
    fun getCustomHeaders(): Map<String, String>? {
        return runCatching {
            val customHeaderString = requireArguments().getString(CUSTOM_HEADER_ARG)
            if (customHeaderString != null) {
                moshi.adapter<Map<String, String>>(mapType(String::class.java, String::class.java))
                    .fromJson(customHeaderString)
            } else {
                null
            }
        }.getOrNull()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The prefix and the path are joined as plain text, with no separator added between them.
        loadUrl(uplPathPrefix + urlPath, getCustomHeaders())
    }

    val urlPath get() = arguments?.getString(URL_PATH_ARG) ?: ""

    companion object {
        const val URL_PATH_ARG = "URL_PATH"
        const val CUSTOM_HEADER_ARG = "CUSTOM_HEADER"

        /**
         * customHeader must already be JSON text for a String-to-String map. It is stored as given
         * and only parsed when getCustomHeaders runs.
         */
        fun newInstance(
            url_path: String,
            customHeader: String? = null
        ) = CommonWebViewFragment().apply {
            arguments = Bundle().apply {
                this.putString(URL_PATH_ARG, url_path)
                customHeader?.let {
                    runCatching {
                        this.putString(CUSTOM_HEADER_ARG, it)
                    }
                }
            }
        }
    }
}
