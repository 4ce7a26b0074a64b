/*
 * Gates entry to the app on privacy consent. onCreate sets the layout, injects the view model, and
 * asks it to read the stored agreement state. It then navigates to "/home/main" whenever
 * privacyFlow emits true. Each onResume schedules showPrivacyDialogs. If consent is already stored
 * in the MMKV flag, that method initializes directly. Otherwise it shows a first consent dialog;
 * declining that shows a second confirmation dialog, and declining the second finishes the
 * activity. Agreeing in either dialog goes through onAgreeClicked, which persists the flag and
 * hands initialization to the view model.
 */
package com.dortemex.squirrelsleep.squirrel.ui

import android.os.Build
import android.os.Bundle
import android.view.Window
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.common.CommonWebViewDialogFragment
import com.dortemex.squirrelsleep.base.common.OneTitleOneMessageOneButtonOneInconspicuousDF
import com.dortemex.squirrelsleep.core.base.BaseActivity
import com.dortemex.squirrelsleep.core.base.IPushService
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.MMKVBooleanDelegate
import com.dortemex.squirrelsleep.core.ext.VMScope
import com.dortemex.squirrelsleep.core.ext.applyEdgeToEdge
import com.dortemex.squirrelsleep.core.ext.buildClickable
import com.dortemex.squirrelsleep.core.ext.getFormattedString
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.core.ext.getStringRes
import com.dortemex.squirrelsleep.core.ext.injectViewModels
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.logger.VolcanoLoggerTracker
import com.dortemex.squirrelsleep.core.router.Navigations
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel
import com.dortemex.squirrelsleep.squirrel.R
import dagger.hilt.android.AndroidEntryPoint
import java.io.File

@AndroidEntryPoint(BaseActivity::class)
@Route(path = "/splash/main")
class SplashActivity : Hilt_SplashActivity() {

    /**
     * Assigned by injectViewModels in onCreate, so any access before that call throws
     * UninitializedPropertyAccessException.
     */
    @VMScope("initConfig")
    lateinit var viewModel: SplashViewModel

    /**
     * Set by setupContentView to the "background" entry under the app's files directory, for
     * example filesDir + "/" + "background".
     */
    private var backgroundPath: String? = null
    /**
     * Becomes true once any agreement web page is opened and is never reset in this instance.
     * onAgreeClicked passes it as isOpenWebPage.
     */
    private var webDialogShown = false

    /**
     * Persisted under a fixed MMKV key with default false. showPrivacyDialogs reads it and
     * onAgreeClicked writes it, so later launches skip both dialogs.
     */
    private var hasAgreePrivacy: Boolean by MMKVBooleanDelegate("__HAD_AGREE_PRIVACY_", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setupContentView()
        } else {
            setupContentView()
        }

        super.onCreate(savedInstanceState)
        // Must run before the next line, because that line is the first use of the lateinit
        // viewModel.
        injectViewModels()
        viewModel.readAgreementPrivacy(getPlatformInfo(this, init = true))

        // Only a true emission acts. A false value leaves the splash in place so the consent
        // dialogs can run.
        observeFlow(viewModel.privacyFlow) { isAgreed ->
            if (isAgreed) {
                Navigations.navigate("/home/main")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The safe-call chain is null only when window or decorView is null, and only then does
        // the fallback run. postDelayed's Boolean result never triggers it. Otherwise the dialogs
        // are shown 10 ms after resume, via the decor view's message queue.
        window?.decorView?.postDelayed({ showPrivacyDialogs() }, 10) ?: run {
            runOnUiThread { showPrivacyDialogs() }
        }
    }

    override fun onStop() {
        super.onStop()
        finish()
    }

    override fun getPageName(): String = "SplashActivity"

    /**
     * Called from onCreate before super.onCreate, so the layout and edge-to-edge window setup are
     * in place before the base class runs.
     */
    private fun setupContentView() {
        setContentView(R.layout.F)
        val currentWindow = window
        backgroundPath = "${filesDir}${File.separator}${"background"}"
        currentWindow?.let { orientationWindow ->
            configureWindow(orientationWindow)
        }
    }

    private fun configureWindow(window: Window) {
        window.applyEdgeToEdge()
    }

    /**
     * Runs on every resume. With stored consent it skips the dialogs and only repeats the view
     * model initialization with fresh platform info.
     */
    private fun showPrivacyDialogs() {
        if (hasAgreePrivacy) {
            viewModel.onSplashAgreementPrivacyInit(getPlatformInfo(this))
            return
        }

        // These tags match the ones used when the two dialogs are shown. The checks stop a later
        // resume from stacking a duplicate while either dialog is still attached.
        supportFragmentManager.findFragmentByTag("onePrivacy")?.let { return }
        supportFragmentManager.findFragmentByTag("twoPrivacy")?.let { return }

        // Each pair is a text segment and an optional click action. Null marks plain text; a
        // lambda makes that segment open an agreement page. buildClickable receives the pairs in
        // list order together with the link color and bold flag.
        val oneMapClickableGroup = listOf(
            getString(R.string.ia, getStringRes(R.string.t0)) to null,
            getString(R.string.d8) to {
                openAgreementDialog("api/agreement/private/", "private", getString(R.string.f8))
            },
            getString(R.string.ca) to null,
            getString(R.string.db) to {
                openAgreementDialog("api/agreement/user/", "user", getString(R.string.fb))
            },
            getString(R.string.ea) to null,
            getString(R.string.db) to {
                openAgreementDialog("api/agreement/user/", "user", getString(R.string.fb))
            },
            getString(R.string.ha) to null,
            getString(R.string.d8) to {
                openAgreementDialog("api/agreement/private/", "private", getString(R.string.f8))
            },
            getString(R.string.ca) to null,
            getString(R.string.s1) to {
                openAgreementDialog("api/agreement/underage/", "underage", getString(R.string.t1))
            },
            getString(R.string.fa) to null
        )
        // The result becomes the message body of the first dialog, agreePrivacy.
        val oneClickableContent = oneMapClickableGroup.buildClickable(
            color = getColor(R.color.sh), bold = false
        )

        // Segments for the shorter message shown in the second, confirmation dialog.
        val twoMapClickableGroup = listOf(
            getString(R.string.da, getFormattedString(R.string.t0, "")) to null,
            getString(R.string.d8) to {
                openAgreementDialog("api/agreement/private/", "private", getString(R.string.f8))
            },
            getString(R.string.ca) to null,
            getString(R.string.db) to {
                openAgreementDialog("api/agreement/user/", "user", getString(R.string.fb))
            },
            getString(R.string.ga) to null
        )
        val twoClickableContent = twoMapClickableGroup.buildClickable(
            color = getColor(R.color.sh), bold = false
        )
        // Built before agreePrivacy because the first dialog's decline action refers to this
        // instance.
        val unAgreePrivacy = OneTitleOneMessageOneButtonOneInconspicuousDF.newInstance(
            getString(R.string.ja),
            twoClickableContent,
            getString(R.string.Q) to { _: BaseDialogFragment ->
                onAgreeClicked()
                VolcanoLoggerTracker.getInstance().trackEvent(
                    "popup_event",
                    hashMapOf(
                        "page_name" to javaClass.simpleName,
                        "action" to "click",
                        "popup_name" to "privacy_confirm_popup",
                        "btn_name" to "agree_btn"
                    )
                )
            },
            getString(R.string.s2) to { _: BaseDialogFragment ->
                VolcanoLoggerTracker.getInstance()
                    .trackEvent(
                        "popup_event",
                        hashMapOf(
                            "page_name" to javaClass.simpleName,
                            "action" to "click",
                            "popup_name" to "privacy_confirm_popup",
                            "btn_name" to "cancel_btn"
                        )
                    )
                // Declining the confirmation dialog closes the splash without storing consent.
                finish()
            },
            false,
            false,
            false,
            true
        )

        val agreePrivacy = OneTitleOneMessageOneButtonOneInconspicuousDF.newInstance(
            getString(R.string.ka),
            oneClickableContent,
            getString(R.string.Q) to { _: BaseDialogFragment ->
                onAgreeClicked()
                VolcanoLoggerTracker.getInstance().trackEvent(
                    "popup_event",
                    hashMapOf(
                        "page_name" to javaClass.simpleName,
                        "action" to "click",
                        "popup_name" to "privacy_popup",
                        "btn_name" to "agree_btn"
                    )
                )
            },
            getString(R.string.s2) to { _: BaseDialogFragment ->
                unAgreePrivacy.show(supportFragmentManager, "twoPrivacy")
                VolcanoLoggerTracker.getInstance()
                    .trackEvent(
                        "popup_event",
                        hashMapOf(
                            "page_name" to javaClass.simpleName,
                            "action" to "show",
                            "popup_name" to "privacy_confirm_popup"
                        )
                    )
            },
            false,
            false,
            false,
            true
        )
        FragmentExt.showDialogFragment(agreePrivacy, supportFragmentManager, "onePrivacy")
        VolcanoLoggerTracker.getInstance()
            .trackEvent(
                "popup_event",
                hashMapOf(
                    "page_name" to SplashActivity::class.java.simpleName,
                    "action" to "show",
                    "popup_name" to "privacy_popup"
                )
            )
    }

    /**
     * Builds the page path as api + channel id + ".html". For api "api/agreement/user/" and
     * channel id "abc", that gives "api/agreement/user/abc.html". title serves as the fragment
     * tag.
     */
    private fun openAgreementDialog(
        api: String,
        title: String,
        buttonText: String
    ) {
        webDialogShown = true
        FragmentExt.showDialogFragment(
            CommonWebViewDialogFragment.newInstance(
                "${api}${ChannelIdExt.channelId}.html",
                buttonText
            ),
            supportFragmentManager,
            title
        )
    }

    /**
     * The flag is stored here, so the next showPrivacyDialogs call takes the early-return branch.
     */
    private fun onAgreeClicked() {
        // If no IPushService provider is registered, the ARouter lookup yields null and the push
        // start is skipped.
        ARouter.getInstance().navigation(IPushService::class.java)?.startPush(this)
        hasAgreePrivacy = true
        viewModel.textInit(this)
        // Reports whether an agreement page was viewed before consent was given.
        viewModel.onSplashAgreementPrivacyInit(
            platformInfo = getPlatformInfo(this),
            isOpenWebPage = webDialogShown
        )
    }
}
