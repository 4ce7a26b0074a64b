/*
 * Shows two lists of cache entries taken from ClearCacheViewModel and lets the user clear them all
 * or close the dialog. The view model's state flow sends a pair of lists, one for each
 * RecyclerView. The flow is observed before getAllCache is called, so the first loaded result
 * reaches the adapters.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.ClearCacheAdapter
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentClearCacheBinding
import com.dortemex.squirrelsleep.home.viewmodel.ClearCacheViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseDialogFragment::class)
class DialogClearCacheFragment : Hilt_DialogClearCacheFragment(R.layout.i0) {

    /**
     * The default viewModels owner is this dialog, so its cache state is not shared with other
     * screens.
     */
    private val clearCacheViewModel:ClearCacheViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentClearCacheBinding.bind(view)
        // Each list gets its own adapter instance, so setting items on one does not change the
        // other.
        binding.rvClearCache.adapter = ClearCacheAdapter()
        binding.rvFallAsleep.adapter = ClearCacheAdapter()

        // 返回
        binding.ivBack.setDelayClickListener {
            dismiss()
        }

        // 获取所有缓存
        observeFlow(clearCacheViewModel.allCacheStateFlow){
            (binding.rvClearCache.adapter as? ClearCacheAdapter)?.setItems(it.first)
            (binding.rvFallAsleep.adapter as? ClearCacheAdapter)?.setItems(it.second)
        }

        // 删除所有缓存
        binding.btnClearAll.setDelayClickListener {
            clearCacheViewModel.clearAllCache()
        }

        // This call comes last, after the observer is in place. In the emitted pair, first fills
        // rvClearCache and second fills rvFallAsleep.
        clearCacheViewModel.getAllCache()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        fun newInstance(): DialogClearCacheFragment {
            val args = Bundle()
            val fragment = DialogClearCacheFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
