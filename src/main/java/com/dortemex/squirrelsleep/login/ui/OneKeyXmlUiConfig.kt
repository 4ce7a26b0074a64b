/*
 * Sets up a one-key phone-number login page from the mobile auth gateway SDK for a host activity,
 * and routes its other sign-in icons to view-model actions. configAuthPage installs a listener for
 * SDK click event codes, swaps in the custom layout layout_one_key_login, and applies an
 * AuthUIConfig covering agreements, the login button and the consent alert. The layout's icons
 * call startWechatLogin, startQQLogin and startAliLogin. Each of these checks the SDK privacy
 * checkbox first and, if it is unchecked, shows a consent dialog whose button runs the same
 * action. mAuthHelper and mActivity come from BaseUIConfig and are shared by every method here.
 */
package com.dortemex.squirrelsleep.login.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.dortemex.login_core.login.onekey.config.BaseUIConfig
import com.dortemex.squirrelsleep.base.databinding.DialogFragmentOneMessageOneBtnOneCloseBinding
import com.dortemex.squirrelsleep.core.ext.BaseUrlDelegate
import com.dortemex.squirrelsleep.core.ext.ChannelIdExt
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.login.R
import com.dortemex.squirrelsleep.login.viewmodel.LoginViewModel
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity passed in goes to BaseUIConfig as mActivity, which also owns the view model below.
 */
class OneKeyXmlUiConfig(activity: FragmentActivity) : BaseUIConfig(activity) {

    private val baseUrlDelegate = BaseUrlDelegate
    /**
     * Read through BaseUrlDelegate on every access. configAuthPage appends paths with no leading
     * slash to it, so the prefix must end with a slash.
     */
    val uplPathPrefix by baseUrlDelegate

    private val logTag = "CustomXmlConfig"

    /**
     * Resolved lazily from mActivity, so it is the same LoginViewModel instance the activity gets
     * with viewModels(). It must not be read before the activity is attached.
     */
    private val viewModel: LoginViewModel by mActivity.viewModels()

    override fun configAuthPage() {

        // 授权页点击事件回调，code 为 SDK 的事件码
        mAuthHelper.setUIClickListener { code: String?, context: Context?, jsonobj: String? ->
            var jobj: JSONObject? = null
            // A null or empty payload gives null, and malformed JSON gives an empty JSONObject. In
            // the malformed case, optBoolean("isChecked") returns false and optString returns "".
            jobj = try {
                if (!TextUtils.isEmpty(jsonobj)) {
                    JSONObject(jsonobj)
                } else {
                    null
                }
            } catch (e: JSONException) {
                JSONObject()
            }
            // Codes 700000, 700010 and 700011 finish the host activity. Codes 700001, 700003 and
            // 700004 only log, and any code not listed is ignored.
            when (code) {
                "700000" -> {
                    LogUtils.eTag(
                        logTag,
                        "点击了授权页默认返回按钮"
                    )
                    // The SDK's default back button closes the host activity together with the
                    // auth page.
                    mActivity.finish()
                }

                "700001" -> LogUtils.eTag(
                    logTag,
                    "点击了授权页默认切换其他登录方式"
                )

                "700002" -> jobj!!.optBoolean("isChecked")

                "700003" -> LogUtils.eTag(
                    logTag,
                    "checkbox状态变为" + jobj!!.optBoolean("isChecked")
                )

                "700004" -> LogUtils.eTag(
                    logTag,
                    "点击协议，name: " + jobj!!.optString("name") + ", url: " + jobj.optString("url")
                )

                "700010" -> {
                    LogUtils.eTag(
                        logTag,
                        "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制"
                    )
                    // As the log text says, this code follows userControlAuthPageCancel, so the
                    // SDK leaves the back action to this code; finishing here is what actually
                    // exits.
                    mActivity.finish()
                }

                "700011" -> {
                    LogUtils.eTag(
                        logTag,
                        "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制"
                    )
                    // This is the same as 700010, but for the hardware back key.
                    mActivity.finish()
                }

            }
        }

        // Clears earlier custom registrations before the add below, so a repeated configAuthPage
        // call does not leave an older layout or view registered alongside the new one.
        mAuthHelper.removeAuthRegisterXmlConfig()
        mAuthHelper.removeAuthRegisterViewConfig()
        mAuthHelper.removePrivacyAuthRegisterViewConfig()
        //圆角弹窗隐私栏协议spain点击事件
        mAuthHelper.removePrivacyRegisterXmlConfig()

        //全屏控件
        val orientation =
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_BEHIND else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        // Registers the full-screen custom layout. Every id looked up in onViewCreated must exist
        // in layout_one_key_login, because a null from findViewById throws on assignment to a
        // non-null View.
        mAuthHelper.addAuthRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder().setLayout(
                R.layout.layout_one_key_login,
                object : AbstractPnsViewDelegate() {
                    override fun onViewCreated(view: View) {
                        val tvBack: View = findViewById(R.id.iv_back)
                        // The custom back icon finishes mActivity, the same as SDK code 700000.
                        tvBack.setDelayClickListener { mActivity.finish() }

                        val tvWechat: View = findViewById(R.id.iv_wechat)
                        tvWechat.setDelayClickListener { startWechatLogin() }

                        val tvTencent: View = findViewById(R.id.iv_qq)
                        tvTencent.setDelayClickListener { startQQLogin() }

                        val tvOther: View = findViewById(R.id.iv_phone)
                        // The phone icon calls quitLoginPage on the SDK instead of finishing
                        // mActivity.
                        tvOther.setDelayClickListener { mAuthHelper.quitLoginPage() }

                        val tvAli: View = findViewById(R.id.iv_ali_zhifubao)
                        tvAli.setDelayClickListener { startAliLogin() }

                    }
                }).build()
        )

        // The agreement URLs are built as prefix + path + channel id + ".html". For example,
        // channel id 7 gives a user agreement ending in api/agreement/user/7.html. Orientation is
        // BEHIND only on API 26 exactly; every other version uses sensor portrait.
        // setPrivacyState(false) starts with the checkbox unchecked, so the SDK consent alert (264
        // by 218, with an "agree and log in" button) appears before a one-key login.
        mAuthHelper.setAuthUIConfig(
            AuthUIConfig.Builder()
                //隐私条款1
                .setAppPrivacyOne(
                    "《用户协议》",
                    uplPathPrefix + "api/agreement/user/"+ChannelIdExt.channelId+".html"
                )
                //隐私条款2
                .setAppPrivacyTwo(
                    "《隐私协议》",
                    uplPathPrefix + "api/agreement/private/"+ ChannelIdExt.channelId+".html"
                )
                //隐私条款间隔符
                .setPrivacyConectTexts( arrayOf("以及", ""))
                //隐私条款颜色
                .setAppPrivacyColor(Color.WHITE, Color.parseColor("#4A70F5"))
                //隐私条款Y轴偏移量
                .setPrivacyOffsetY_B(27)
                //隐私条款对齐
                .setProtocolGravity(Gravity.START)
                //隐私条款文字大小
                .setPrivacyTextSize(12)
                .setPrivacyMargin(45)
                .setUncheckedImgDrawable(mActivity.getDrawable(R.drawable.ic_checkbox_unchecked))
                .setCheckedImgDrawable(mActivity.getDrawable(R.drawable.ic_checkbox_checked))
                .setCheckBoxWidth(16)
                .setCheckBoxHeight(16)
                //导航栏隐藏
                .setNavHidden(true)
                //LOGO隐藏
                .setLogoHidden(true)
                //slogan隐藏
                .setSloganHidden(true)
                .setSwitchAccHidden(true)
                .setLightColor(false)
                .setStatusBarHidden(false)
                .setWebNavColor(mActivity.resources.getColor(R.color.color_login_bar))
                .setStatusBarUIFlag(1)
                .setWebViewStatusBarColor(mActivity.resources.getColor(R.color.color_login_bar))
                .setStatusBarColor(mActivity.resources.getColor(R.color.color_login_bar))

            //导航栏文字大小
                .setWebNavTextSizeDp(20)
                .setLogBtnTextSizeDp(16)
                //登录按钮背景
                .setLogBtnBackgroundPath("login_btn_bg")
                .setLogBtnText("本机号码一键登录")
                .setLogBtnWidth(300)
                .setLogBtnHeight(40)
                .setLogBtnOffsetY_B(248)

                .setNumberSizeDp(20)
                .setNumFieldOffsetY_B(327)
                .setNumberColor(Color.WHITE)


                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")

                .setScreenOrientation(orientation)
                .setCheckboxHidden(false)
                //默认隐私条款协议勾选状态
                .setPrivacyState(false)

                .setPrivacyAlertIsNeedShow(true)
                .setPrivacyAlertIsNeedAutoLogin(true)
                .setPrivacyAlertMaskIsNeedShow(true)


                .setPrivacyAlertAlignment(Gravity.CENTER)
                .setPrivacyAlertBackgroundColor(Color.parseColor("#191E31"))
                .setPrivacyAlertWidth(264)
                .setPrivacyAlertHeight(218)
                .setLogBtnToastHidden(true)
                .setPrivacyAlertCornerRadiusArray(intArrayOf(20,20,20,20)) // 左上 右上 右下 左下
                .setPrivacyAlertContentTextSize(0)//设置协议弹窗内容文字大小
                .setPrivacyAlertTitleContent("")
                .setPrivacyAlertBtnHorizontalMargin(0)
                .setPrivacyAlertBtnVerticalMargin(0)
                .setPrivacyAlertBtnContent("同意并登录")
                .setPrivacyAlertContentAlignment(Gravity.CENTER)
                .setPrivacyAlertContentHorizontalMargin(10)
                .setPrivacyAlertContentVerticalMargin(10)
                .setPrivacyOperatorColor(Color.parseColor("#4A70F5")) //运营商颜色
                .setPrivacyAlertBtnTextColor(Color.WHITE)
                .setPrivacyAlertBtnWidth(230)
                .setPrivacyAlertBtnHeigth(41)
                .setPrivacyAlertMaskAlpha(0.5F)
                .setPrivacyAlertAlpha(1F)

                .setPrivacyAlertBefore("")
                .setPrivacyAlertEnd("")
                .setPrivacyAlertContentHorizontalMargin(24)
                .setPrivacyAlertContentBaseColor(Color.parseColor("#D4D8E5")) //默认文字颜色
                .setPrivacyAlertOperatorColor(Color.parseColor("#4A70F5")) //运营商颜色
                .setPrivacyAlertOneColor(Color.parseColor("#4A70F5")) //隐私条款1颜色
                .setPrivacyAlertTwoColor(Color.parseColor("#4A70F5")) //隐私条款2颜色
                .setPrivacyAlertBtnOffsetY(105)
                .setPrivacyAlertBtnBackgroundImgPath("login_btn_bg")
                .setPrivacyAlertBtnTextColorPath("privacy_alert_btn_color")
                .create()
        )
    }

    /**
     * When the privacy checkbox is unchecked, a consent dialog is shown. Its button counts as
     * agreement and starts Alipay login, and the close icon only dismisses it. If
     * ActivityUtils.getTopActivity() yields null, nothing happens.
     */
    fun startAliLogin(){
        if(!mAuthHelper.queryCheckBoxIsChecked()){
            ActivityUtils.getTopActivity()?.let{
                // Built on the top activity, not on mActivity.
                val alertDialog = AlertDialog.Builder(it)
                val binding = DialogFragmentOneMessageOneBtnOneCloseBinding.inflate(it.layoutInflater)
                binding.tvMessage.text = it.getString(R.string.privacy_agree_tip)
                binding.tvBtn.text = "同意并登录"
                // Declared before the listeners, which capture it, and assigned only after
                // create(). Each click reads the current value, so the dismiss calls reach the
                // shown dialog.
                var dialog:AlertDialog?=null
                // Agreeing through this dialog starts Alipay login directly. It does not tick the
                // SDK checkbox, so the next tap on this icon asks again.
                binding.tvBtn.setDelayClickListener { viewModel.loginWithAliAuth(it);dialog?.dismiss() }
                binding.ivClose.setDelayClickListener { dialog?.dismiss() }
                val root = binding.root
                // WRAP_CONTENT (-2) for both dimensions; the QQ and WeChat dialogs skip this step.
                root.layoutParams = ViewGroup.LayoutParams(-2, -2)
                dialog = alertDialog.setView(root)
                    .setCancelable(true)
                    .create()

                // A transparent window background lets the inflated layout's own background and
                // corners show instead of the default dialog frame.
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
                dialog.show()
                // Sized after show() so the width holds: 264 dp wide, matching the SDK alert width
                // of 264, with height wrapping the content.
                dialog.window?.setLayout(264.dp, -2)
            }
        }else{
            // The checkbox is already ticked, so login starts at once with mActivity rather than
            // the top activity.
            viewModel.loginWithAliAuth(mActivity)
        }
    }

    /**
     * Uses the same consent flow as startAliLogin, but both paths end in
     * viewModel.showNotSupported rather than a login, and the root view keeps its inflated layout
     * params.
     */
    fun startQQLogin(){
        if(!mAuthHelper.queryCheckBoxIsChecked()){
            ActivityUtils.getTopActivity()?.let{
                val alertDialog = AlertDialog.Builder(it)
                val binding = DialogFragmentOneMessageOneBtnOneCloseBinding.inflate(it.layoutInflater)
                binding.tvMessage.text = it.getString(R.string.privacy_agree_tip)
                binding.tvBtn.text = "同意并登录"
                var dialog:AlertDialog?=null
                // Agreeing only reports the action as unsupported and then closes the dialog.
                binding.tvBtn.setDelayClickListener { viewModel.showNotSupported(it);dialog?.dismiss() }
                binding.ivClose.setDelayClickListener { dialog?.dismiss() }
                dialog = alertDialog.setView(binding.root)
                    .setCancelable(true)
                    .create()
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
                dialog.show()
                // As with the Alipay dialog, the size is applied after show(): 264 dp wide, with
                // wrapped height.
                dialog.window?.setLayout(264.dp, -2)
            }
        }else{
            viewModel.showNotSupported(mActivity)
        }
    }

    /**
     * Uses the same consent flow as startAliLogin, with viewModel.loginWithWeChat as the action on
     * both paths.
     */
    fun startWechatLogin(){
        if(!mAuthHelper.queryCheckBoxIsChecked()){
            ActivityUtils.getTopActivity()?.let{
                val alertDialog = AlertDialog.Builder(it)
                val binding = DialogFragmentOneMessageOneBtnOneCloseBinding.inflate(it.layoutInflater)
                binding.tvMessage.text = it.getString(R.string.privacy_agree_tip)
                binding.tvBtn.text = "同意并登录"
                var dialog:AlertDialog?=null
                // Agreeing starts WeChat login and closes the dialog, but leaves the SDK checkbox
                // unticked.
                binding.tvBtn.setDelayClickListener { viewModel.loginWithWeChat(it);dialog?.dismiss() }
                binding.ivClose.setDelayClickListener { dialog?.dismiss() }
                dialog = alertDialog.setView(binding.root)
                    .setCancelable(true)
                    .create()
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
                dialog.show()
                dialog.window?.setLayout(264.dp, -2)
            }
        }else{
            // The checkbox is already ticked, so WeChat login starts directly from mActivity
            // without a dialog.
            viewModel.loginWithWeChat(mActivity)
        }
    }
}
