/*
 * Shows a dialog that names and saves a sound-effect collection. newInstance packs the audio ids
 * and volumes as arrays into the argument bundle. On confirm, each volume is paired with its id
 * and passed to the activity-scoped CollectionViewModel. If the save-volume box is unchecked,
 * every volume is replaced by 50. The success callback receives the name and the Long returned by
 * the view model, forwards both to collectionSuccess, and then dismisses the dialog.
 */
package com.dortemex.squirrelsleep.home.ui.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View

import androidx.fragment.app.activityViewModels

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.base.util.InputUtil
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentNameForAudioEffectBinding
import com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel

@Suppress("NAME_SHADOWING")
class DialogNameForAudioEffectFragment() : BaseDialogFragment(R.layout.dialog_fragment_name_for_audio_effect) {
    /**
     * Read from the arguments on every access. If there are no arguments, an empty array is
     * returned; if only the key is absent, Bundle returns null.
     */
    private val audioIds: LongArray?
        get() = runCatching { requireArguments().getLongArray(KEY_AUDIO_ID) }.getOrElse { LongArray(0) }
    private val volumes: IntArray?
        get() = runCatching { requireArguments().getIntArray(KEY_AUDIO_VOLUME) }.getOrElse { IntArray(0) }
    /**
     * Shared with the host activity, so other screens of that activity see the same
     * CollectionViewModel.
     */
    private val viewModel by activityViewModels<CollectionViewModel>()
    var collectionSuccess: (String, Long) -> Unit = { _, _ -> }

    companion object {
        const val KEY_AUDIO_ID = "AUDIO_ID"
        const val KEY_AUDIO_VOLUME = "AUDIO_VOLUME"
        fun newInstance(
            volumeList: List<Int>,
            idList: List<Long>,
            collectionSuccess: (String, Long) -> Unit
        ): DialogNameForAudioEffectFragment {
            val bundle = Bundle()
            // Ids and volumes correspond by index. zip later pairs them in that order and drops
            // any extra entries of the longer list.
            bundle.putLongArray(KEY_AUDIO_ID, idList.toLongArray())
            bundle.putIntArray(KEY_AUDIO_VOLUME, volumeList.toIntArray())
            val fragment = DialogNameForAudioEffectFragment()
            // Kept only on this instance, not in the bundle, so a recreated fragment falls back to
            // the default no-op.
            fragment.collectionSuccess = collectionSuccess
            fragment.arguments = bundle
            return fragment
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = DialogFragmentNameForAudioEffectBinding.bind(view)
        InputUtil.addNoWhitespaceFilter(binding.etContent)
        // A missing array dismisses the dialog, but the rest of the setup below still runs.
        audioIds ?: run { dismiss() }
        volumes ?: run { dismiss() }
        binding.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length over 10; for example, "abc" gives "3/10".
                binding.tvCount.text = s.toString().length.toString() + "/10"
            }

        })

        binding.ivClose.setDelayClickListener {
            dismiss()
        }
        binding.tvBtn.setDelayClickListener {
            // The name is trimmed first, so a name of only spaces counts as empty.
            val name = binding.etContent.text.toString().trim()
            if (name.isEmpty()) {
                ToastUtils.showShort("请输入收藏名字")
                return@setDelayClickListener
            }
            // This local shadows the volumes property, which is why the class suppresses
            // NAME_SHADOWING. For example, with the box unchecked, [30, 80] becomes [50, 50].
            val volumes = volumes!!.map {
                LogUtils.e(binding.cbSaveVolume.isChecked)
                //如果没打勾 初始化音量为 50
                if (binding.cbSaveVolume.isChecked) {
                    it
                } else {
                    50
                }
            }
            LogUtils.e(volumes.zip(audioIds!!.toList()).joinToString(","))
            // The list of pairs is built with volume first and id second. The first lambda shows
            // an error message only when it is non-empty, and the trailing lambda runs on success.
            viewModel.addSoundEffectCollection(
                name,
                volumes.zip(audioIds!!.toList()),
                {
                    if (it.isNotEmpty()){
                        ToastUtils.showShort(it)
                    }
                }
            ) {
                collectionSuccess(name, it)
                dismiss()
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override val gravity: Int get() {
        return Gravity.CENTER
    }
}
