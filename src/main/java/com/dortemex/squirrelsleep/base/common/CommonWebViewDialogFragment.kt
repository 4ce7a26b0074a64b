/*
 * Shows a web page in a full-screen dialog with a back icon and a title taken from the arguments.
 * The page itself is loaded by a CommonWebViewFragment placed in this dialog's child fragment
 * manager under the tag "web". newInstance turns the optional header map into a JSON string, and
 * that string is passed on unchanged to the child fragment's arguments. While the dialog is
 * showing, the back key is routed to the child's web history first.
 */
package com.dortemex.squirrelsleep.base.common

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.R
import com.dortemex.squirrelsleep.core.ext.setDelayClick
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi
import com.dortemex.squirrelsleep.core.network.config_moshi.mapType

class CommonWebViewDialogFragment : BaseDialogFragment(R.layout.dialog_fragment_common_web_view) {

    private var webViewFragment: CommonWebViewFragment? = null

    override val isSoftInputAdjustEnabled get() = false

    override val isCanceledOnTouchOutside get() = false

    override val isNotTouchModal get() = false

    override val gravity get() = Gravity.FILL

    override val isKeepScreenOn get() = true

    override fun getTheme() = R.style.CommonWebViewDialogStyle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        view.findViewById<ImageView>(R.id.iv_back).setDelayClick {
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_title).text = arguments?.getString(TITLE_STRING_ARG) ?: ""

        // The field is null on every fresh view creation. After the system restores the dialog,
        // the child fragment manager already holds the "web" fragment, so the lookup reuses it
        // instead of building a second page.
        if (webViewFragment == null) {
            // A missing path falls back to "", so the child then loads only its URL prefix.
            val path = arguments?.getString(CommonWebViewFragment.URL_PATH_ARG, "") ?: ""
            webViewFragment = childFragmentManager.findFragmentByTag("web") as? CommonWebViewFragment
                ?: CommonWebViewFragment.newInstance(
                path,
                arguments?.getString(CUSTOM_HEADER_ARG)
            )
        }

        // Add the web fragment only once
        if (webViewFragment?.isAdded != true && webViewFragment?.fragmentManager == null &&
            childFragmentManager.findFragmentByTag("web") == null
        ) {
            childFragmentManager.beginTransaction().apply {
                // The "web" tag is what the lookups above rely on to find this fragment later.
                add(R.id.webViewContainer, webViewFragment!!, "web")
                show(webViewFragment!!)
            }.commit()
        }

        // Back key walks the web history before closing the dialog
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                if (webViewFragment?.canGoBack() == true) {
                    webViewFragment?.goBack()
                } else {
                    dismiss()
                }
                // Returning true consumes the key, so the dialog does not also run its own back
                // handling.
                true
            } else {
                // Every other key, and the back key's ACTION_UP, is left to the default handling.
                false
            }
        }
    }

    companion object {
        /**
         * This key belongs to the dialog's own bundle. The child fragment reads its copy through
         * CommonWebViewFragment.CUSTOM_HEADER_ARG instead.
         */
        private const val CUSTOM_HEADER_ARG = "CUSTOM_HEADER"
        private const val TITLE_STRING_ARG = "TITLE_STRING"

        fun newInstance(
            urlPath: String,
            title: String,
            customHeader: Map<String, String>? = null,
        ) = CommonWebViewDialogFragment().apply {
            arguments = Bundle().apply {
                this.putString(CommonWebViewFragment.URL_PATH_ARG, urlPath)
                customHeader?.let {
                    // The map is stored as JSON, for example {"X":"1"}. If serializing throws, the
                    // key is not written at all, and the child receives null headers.
                    runCatching {
                        this.putString(
                            CUSTOM_HEADER_ARG,
                            moshi.adapter<Map<String, String>>(mapType(String::class.java, String::class.java))
                                .toJson(it)
                        )
                    }
                }

                this.putString(TITLE_STRING_ARG, title)
            }
        }
    }
}
