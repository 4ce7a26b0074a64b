/*
 * Fills an about-us dialog with the app version, contact email, customer hotline and a line of two
 * agreement links. Each link opens a web view dialog for a channel-specific agreement page,
 * stacked on this fragment's child fragment manager.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.common.CommonWebViewDialogFragment
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.getColorRes
import com.dortemex.squirrelsleep.core.ext.getStringRes
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.buildClickable
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentAboutUsBinding

class DialogMineAboutUsFragment : BaseDialogFragment(R.layout.dialog_fragment_about_us) {

    companion object {
        /**
         * Arguments are set to an empty bundle, so the fragment reads no parameters.
         */
        fun newInstance(): DialogMineAboutUsFragment {
            val args = Bundle()
            val fragment = DialogMineAboutUsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds to the view the base class already inflated from the layout passed to its
        // constructor.
        val viewBinding = DialogFragmentAboutUsBinding.bind(view)
        viewBinding.ivBack.setDelayClickListener {
            dismiss()
        }
        // The version format string's placeholder is filled with the installed app's version name.
        viewBinding.tvVersion.text = String.format(getString(R.string.current_version_format), AppUtils.getAppVersionName())
        viewBinding.tvEmail.text = getString(R.string.contact_email)
        viewBinding.tvCustomHotline.text = getString(R.string.customer_hotline)
        // Privacy policy and user agreement links, separated by a non-clickable divider
        viewBinding.tvPrivacy.text = listOf(
                "${getStringRes(R.string.privacy_policy)}   " to {
                    // The page path embeds the channel id, and the dialog title is the agreement
                    // prefix followed by the policy name.
                    FragmentExt.showDialogFragment(CommonWebViewDialogFragment.newInstance("api/agreement/private/${ChannelIdExt.channelId}.html", "${getString(R.string.agreement_title_prefix)}${getString(R.string.privacy_policy)}"), childFragmentManager, "privacy")
                },
                "｜" to null,
                "   ${getStringRes(R.string.user_agreement)}" to {
                    // Shown under the same "privacy" tag as the privacy policy link.
                    FragmentExt.showDialogFragment(CommonWebViewDialogFragment.newInstance("api/agreement/user/${ChannelIdExt.channelId}.html", "${getString(R.string.agreement_title_prefix)}${getStringRes(R.string.user_agreement)}"), childFragmentManager, "privacy")
                },
            ).buildClickable(
            getColorRes(R.color.agreement_link_color)
        )
        // A transparent highlight keeps a tapped link from showing a colored background.
        viewBinding.tvPrivacy.highlightColor = Color.TRANSPARENT
        // Without a link movement method, clickable spans in the text do not respond to taps.
        viewBinding.tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
    }
}
