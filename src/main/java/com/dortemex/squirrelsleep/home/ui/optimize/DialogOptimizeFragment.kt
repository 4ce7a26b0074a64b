package com.dortemex.squirrelsleep.home.ui.optimize

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.IntentUtils
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.HomeOptimizeOperationAdapter
import com.dortemex.squirrelsleep.home.adapter.OptimizeOperationMultiTypeItem
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentOptimizeBinding

class DialogOptimizeFragment : BaseDialogFragment(R.layout.dialog_fragment_optimize) {

    private val operationAdapter = HomeOptimizeOperationAdapter()

    /**
     * These stay null until onViewCreated and remain null if the service lookup fails.
     */
    private var powerManager: PowerManager? = null
    private var activityManager: ActivityManager? = null


    /**
     * The fifth argument marks the item as already done. Below M it is always true. When
     * powerManager is null it reads false, because only an exact true counts.
     */
    private fun generateOptimizeItems(): List<OptimizeOperationMultiTypeItem> = listOf(
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_ignore_battery_optimize, Color.parseColor("#33FF556E"),
            getString(R.string.ignore_battery_optimize), getString(R.string.ignore_battery_optimize_desc),
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (powerManager?.isIgnoringBatteryOptimizations(
                requireContext().packageName
            ) == true)
        ) {
            // The click does nothing below M, where the item is already shown as done.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                // The request only applies to the package named in the "package:" uri. This should
                // be the same package that the done flag checks.
                val uri = Uri.parse("package:" + AppUtils.getAppPackageName())
                intent.data = uri
                startActivity(intent)
            }
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_allow_background_running, Color.parseColor("#3341ACEB"),
            getString(R.string.allow_background_running), getString(R.string.allow_background_running_desc)
        ) {
            // Guides are shown through childFragmentManager under fixed tags. The same tag is
            // reused for the matching entry in every brand list.
            FragmentExt.showDialogFragment(
                DialogAllowBackgroundFragment.newInstance(),
                childFragmentManager,
                "AllowBackgroundRunning"
            )
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_close_battery_optimize, Color.parseColor("#2400DB8B"),
            getString(R.string.close_battery_optimize), getString(R.string.close_battery_optimize_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogCloseBatteryFragment.newInstance(),
                childFragmentManager,
                "closeBatteryOptimize"
            )
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_task_lock, Color.parseColor("#33FEAC61"),
            getString(R.string.task_lock), getString(R.string.task_lock_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogMultiLockGuideFragment.newInstance(),
                childFragmentManager,
                "multiLock"
            )
        }
    )

    /**
     * The first matching brand wins, so the order of these checks matters when more than one could
     * match. Huawei and Honor share one list. Any other device gets the generic list.
     */
    private fun optimizeItemsForDevice(): List<OptimizeOperationMultiTypeItem> = when {
        IntentUtils.isXiaomi() -> xiaomiOptimizeItems()
        IntentUtils.isVivo() -> vivoOptimizeItems()
        IntentUtils.isOppo() -> oppoOptimizeItems()
        IntentUtils.isHuawei() || IntentUtils.isHonor() -> huaweiOptimizeItems()
        else -> generateOptimizeItems()
    }

    /**
     * This matches the generic list with the Huawei guide dialogs in place of the generic ones.
     */
    private fun huaweiOptimizeItems(): List<OptimizeOperationMultiTypeItem> = listOf(
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_ignore_battery_optimize, Color.parseColor("#33FF556E"),
            getString(R.string.ignore_battery_optimize), getString(R.string.ignore_battery_optimize_desc),
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (powerManager?.isIgnoringBatteryOptimizations(
                requireContext().packageName
            ) == true)
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                val uri = Uri.parse("package:" + AppUtils.getAppPackageName())
                intent.data = uri
                startActivity(intent)
            }
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_allow_background_running, Color.parseColor("#3341ACEB"),
            getString(R.string.allow_background_running), getString(R.string.allow_background_running_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogHuaweiAllowBackgroundRunningFragment.newInstance(),
                childFragmentManager,
                "AllowBackgroundRunning"
            )
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_close_battery_optimize, Color.parseColor("#2400DB8B"),
            getString(R.string.close_battery_optimize), getString(R.string.close_battery_optimize_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogHuaweiCloseBatteryFragment.newInstance(),
                childFragmentManager,
                "closeBatteryOptimize"
            )
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_task_lock, Color.parseColor("#33FEAC61"),
            getString(R.string.task_lock), getString(R.string.task_lock_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogHuaweiMultiLockGuideFragment.newInstance(),
                childFragmentManager,
                "multiLock"
            )
        }
    )

    /**
     * This matches the generic list except that each guide is the Oppo one, plus a fifth
     * auto-start item.
     */
    private fun oppoOptimizeItems(): List<OptimizeOperationMultiTypeItem> = listOf(
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_ignore_battery_optimize, Color.parseColor("#33FF556E"),
            getString(R.string.ignore_battery_optimize), getString(R.string.ignore_battery_optimize_desc),
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (powerManager?.isIgnoringBatteryOptimizations(
                requireContext().packageName
            ) == true)
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                val uri = Uri.parse("package:" + AppUtils.getAppPackageName())
                intent.data = uri
                startActivity(intent)
            }
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_allow_background_running, Color.parseColor("#3341ACEB"),
            getString(R.string.allow_background_running), getString(R.string.allow_background_running_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogOppoAllowBackgroundRunningFragment.newInstance(),
                childFragmentManager,
                "AllowBackgroundRunning"
            )
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_close_battery_optimize, Color.parseColor("#2400DB8B"),
            getString(R.string.close_battery_optimize), getString(R.string.close_battery_optimize_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogOppoCloseBatteryFragment.newInstance(),
                childFragmentManager,
                "closeBatteryOptimize"
            )
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_task_lock, Color.parseColor("#33FEAC61"),
            getString(R.string.task_lock), getString(R.string.task_lock_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogOppoMultiLockGuideFragment.newInstance(),
                childFragmentManager,
                "multiLock"
            )
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_can_start_self, Color.parseColor("#33809CFC"),
            getString(R.string.can_start_self), getString(R.string.task_lock_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogOppoCanStartSelfFragment.newInstance(),
                childFragmentManager,
                "canStartSelf"
            )
        }
    )

    /**
     * This matches the generic list except that each guide is the Vivo one, plus a fifth
     * auto-start item.
     */
    private fun vivoOptimizeItems(): List<OptimizeOperationMultiTypeItem> = listOf(
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_ignore_battery_optimize, Color.parseColor("#33FF556E"),
            getString(R.string.ignore_battery_optimize), getString(R.string.ignore_battery_optimize_desc),
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (powerManager?.isIgnoringBatteryOptimizations(
                requireContext().packageName
            ) == true)
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                val uri = Uri.parse("package:" + AppUtils.getAppPackageName())
                intent.data = uri
                startActivity(intent)
            }
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_allow_background_running, Color.parseColor("#3341ACEB"),
            getString(R.string.allow_background_running), getString(R.string.allow_background_running_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogVivoAllowBackgroundRunningFragment.newInstance(),
                childFragmentManager,
                "AllowBackgroundRunning"
            )
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_close_battery_optimize, Color.parseColor("#2400DB8B"),
            getString(R.string.close_battery_optimize), getString(R.string.close_battery_optimize_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogVivoCloseBatteryFragment.newInstance(),
                childFragmentManager,
                "closeBatteryOptimize"
            )
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_task_lock, Color.parseColor("#33FEAC61"),
            getString(R.string.task_lock), getString(R.string.task_lock_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogVivoMultiLockGuideFragment.newInstance(),
                childFragmentManager,
                "multiLock"
            )
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_can_start_self, Color.parseColor("#33809CFC"),
            getString(R.string.can_start_self), getString(R.string.task_lock_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogVivoCanStartSelfFragment.newInstance(),
                childFragmentManager,
                "canStartSelf"
            )
        }
    )

    /**
     * Xiaomi gets no system ignore-battery request and no allow-background item. Its first entry
     * opens a guide dialog instead, uses fixed text rather than string resources, and passes no
     * done flag.
     */
    private fun xiaomiOptimizeItems(): List<OptimizeOperationMultiTypeItem> = listOf(
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_ignore_battery_optimize, Color.parseColor("#33FF556E"),
            "关闭省电限制", "确保进程在后台稳定运行"
        ) {
            FragmentExt.showDialogFragment(
                DialogXiaomiCloseBatteryLimitedFragment.newInstance(),
                childFragmentManager,
                "closeBatteryLimited"
            )
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_close_battery_optimize, Color.parseColor("#2400DB8B"),
            getString(R.string.close_battery_optimize), getString(R.string.close_battery_optimize_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogXiaomiCloseBatteryFragment.newInstance(),
                childFragmentManager,
                "closeBatteryOptimize"
            )
        },
        OptimizeOperationMultiTypeItem(
            R.drawable.ic_task_lock, Color.parseColor("#33FEAC61"),
            getString(R.string.task_lock), getString(R.string.task_lock_desc)
        ) {
            FragmentExt.showDialogFragment(
                DialogXiaomiMultiLockGuideFragment.newInstance(),
                childFragmentManager,
                "multiLock"
            )
        }
    )

    override fun onStart() {
        super.onStart()
        // Rebuilt on every start so the battery-optimization "done" flag is re-read after the user
        // returns from the system settings screen. This relies on powerManager having been set in
        // onViewCreated, which runs before onStart.
        operationAdapter.items = optimizeItemsForDevice()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `as?` yields null, instead of throwing, when the context is gone or the service has a
        // different type.
        powerManager = context?.getSystemService(Context.POWER_SERVICE) as? PowerManager
        activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val binding = DialogFragmentOptimizeBinding.bind(view)
        binding.run {
            // The anonymous subclass has no overrides, so it lays out rows as a plain vertical
            // list.
            rvOperation.layoutManager = object : LinearLayoutManager(requireContext()) {}
            // The empty decoration adds no offsets and draws nothing.
            rvOperation.addItemDecoration(object : RecyclerView.ItemDecoration() {})
            rvOperation.adapter = operationAdapter
            ivBack.setDelayClickListener { dismiss() }
        }
    }

    companion object {
        fun newInstance(): DialogOptimizeFragment = DialogOptimizeFragment().apply {
            // The instance carries an empty arguments bundle, so arguments is never null.
            arguments = Bundle()
        }
    }

    /**
     * The dialog is not shown full screen.
     */
    override fun isFullScreen() = false
    /**
     * The dialog can be dismissed by back press or an outside touch, as well as by the back icon.
     */
    override fun isCancelable() = true
}
