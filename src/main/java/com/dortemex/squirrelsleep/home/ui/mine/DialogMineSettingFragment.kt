/*
 * Builds the settings dialog of the "mine" section by wiring each row of the bound layout to a
 * click action inside onViewCreated. Most rows open a child dialog through childFragmentManager or
 * show a toast. The upgrade row asks MineSettingViewModel to check the app config, and its
 * appUpgrade result either starts an APK download or reports the current version. The user state
 * flow is observed twice: once to choose what the account row does, and once to show or hide the
 * logout button.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.app.DownloadManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.AppUtils
import com.dortemex.squirrelsleep.base.common.CommonTitleMessageCloseInconspicuousDF
import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.observeLiveData
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.getDownloadManager
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentMineSettingBinding
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel
import com.dortemex.squirrelsleep.home.viewmodel.MineSettingViewModel
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseDialogFragment::class)
class DialogMineSettingFragment : Hilt_DialogMineSettingFragment(R.layout.dialog_fragment_mine_setting) {
    companion object {
        /**
         * The arguments Bundle is empty, so the dialog reads no arguments and every instance
         * starts the same way.
         */
        fun newInstance(): DialogMineSettingFragment {
            return DialogMineSettingFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    /**
     * Scoped to this dialog, so the upgrade check and logout state end when it is destroyed;
     * homeViewModel is shared with the host activity instead.
     */
    private val mineSettingViewModel by viewModels<MineSettingViewModel>()
    private val homeViewModel by activityViewModels<HomeViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = DialogFragmentMineSettingBinding.bind(view)

        // Brings FragmentExt's members into scope so the unqualified observeFlow and
        // observeLiveData calls below resolve against it.
        with(FragmentExt) {
            binding.apply {
                listOf(tvNotification).forEach { itemView ->
                    itemView.setDelayClickListener {
                        FragmentExt.showToastMessage(this@DialogMineSettingFragment, "敬请期待")
                    }
                }

                // Child dialogs go on childFragmentManager, so they belong to this dialog and are
                // removed along with it.
                tvSleepMonitorSetting.setDelayClickListener {
                    FragmentExt.showDialogFragment(DialogSleepMonitorSettingFragment.newInstance(),
                        childFragmentManager, "sleepMonitorSetting"
                    )
                }

                // Each emission replaces the click listener on tvAccountSetting, so the row always
                // reflects the latest user state rather than the state at creation.
                observeFlow(UserConstants.userDataStateFlow) {
                    // A null user or any userStatus other than 2 takes the else branch and gets
                    // the login prompt toast instead of the account dialog.
                    if (it?.userStatus == 2) {
                        tvAccountSetting.setDelayClickListener {
                            FragmentExt.showDialogFragment(DialogMineAccountFragment.newInstance(),
                                childFragmentManager, "MineAccount"
                            )
                        }
                    } else {
                        tvAccountSetting.setDelayClickListener {
                            FragmentExt.showToastMessage(this@DialogMineSettingFragment, "请先登录")
                        }
                    }
                }

                tvClearCache.setDelayClickListener {
                    FragmentExt.showDialogFragment(DialogClearCacheFragment.newInstance(),
                        childFragmentManager, "clearCache"
                    )
                }

                // A null value means the check found no upgrade and only shows the current version
                // name.
                observeLiveData(mineSettingViewModel.appUpgrade) {
                    if (it == null) {
                        FragmentExt.showToastMessage(this@DialogMineSettingFragment, "已是最新版本 当前版本: ${AppUtils.getAppVersionName()}")
                    } else {
                        // Only a strictly positive comparison against the installed version name
                        // starts a download; an equal or lower result falls through to the same
                        // current-version toast as null.
                        if (it.compareTo(AppUtils.getAppVersionName()) > 0) {
                            //可以更新
                            val destinationInExternalPublicDir =
                                DownloadManager.Request(Uri.parse(it.downloadUrl))
                                    .setAllowedOverMetered(true)
                                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                                    .setTitle(getString(R.string.app_name))
                                    .setDescription("正在更新中")
                                    .setMimeType("application/vnd.android.package-archive")
                                    .setDestinationInExternalPublicDir(
                                        Environment.DIRECTORY_DOWNLOADS,
                                        "squirrelSleep.apk"
                                    )
                            // If no DownloadManager is returned, enqueue is skipped and nothing is
                            // posted.
                            val downLoadManager: DownloadManager? =
                                requireContext().getDownloadManager()

                            // enqueue returns the download id, and the file goes to the public
                            // Downloads directory under a fixed file name.
                            val topLong = downLoadManager?.enqueue(destinationInExternalPublicDir)
                            if (topLong != null) {
                                // An id of -1 is treated as a failed enqueue and is not forwarded.
                                if (topLong != -1L) {
                                    // The id is posted to the activity-scoped view model, so the
                                    // download can still be tracked after this dialog is
                                    // dismissed.
                                    homeViewModel.countdownLiveData.postValue(topLong)
                                }
                            }
                        } else {
                            FragmentExt.showToastMessage(this@DialogMineSettingFragment, "已是最新版本 当前版本: ${AppUtils.getAppVersionName()}")
                        }
                    }
                }

                observeFlow(mineSettingViewModel.toastFlow) {
                    FragmentExt.showToastMessage(this@DialogMineSettingFragment, it)
                }

                tvUpgrade.setDelayClickListener {
                    // The result comes back asynchronously through appUpgrade, and any messages
                    // come through toastFlow, both observed above.
                    mineSettingViewModel.checkAppConfig()
                }

                tvAboutUs.setDelayClickListener {
                    FragmentExt.showDialogFragment(DialogMineAboutUsFragment.newInstance(),
                        childFragmentManager, "mineAboutUs"
                    )
                }

                observeFlow(UserConstants.userDataStateFlow) {
                    // This observer is independent of the account-row observer, but both use the
                    // same userStatus == 2 test.
                    btnExitLogin.isVisible = it?.userStatus == 2
                }

                btnExitLogin.setDelayClickListener {
                    FragmentExt.showDialogFragment(CommonTitleMessageCloseInconspicuousDF.newInstance(
                        title = "温馨提示",
                        message = "确定退出登录吗？",
                        inconspicuous = "取消" to {

                        },
                        btnName = "确定" to {
                            // The dismissals run only inside the callback that logout invokes, so
                            // both dialogs stay open until logout calls back.
                            mineSettingViewModel.logout {
                                // The confirm dialog is dismissed first and then this settings
                                // dialog; runCatching swallows any exception thrown during either
                                // dismissal.
                                kotlin.runCatching {
                                    it.dismiss()
                                    dismiss()
                                }
                            }
                        },
                        backPressedCancel = false,
                        canCloseClickOutside = false
                    ), childFragmentManager, "logout btn")
                }

                ivBack.setDelayClickListener {
                    // Closes only this dialog, and any child dialogs it opened go with it.
                    dismiss()
                }
            }
        }
    }
}
