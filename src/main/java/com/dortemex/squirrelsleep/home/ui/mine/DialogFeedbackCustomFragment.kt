/*
 * Collects a custom feedback report: a problem type chosen in a radio group, a description,
 * contact details and optional gallery images. Image picking goes through an activity-result
 * launcher registered in onCreate. The picked image is decoded to a Bitmap and handed to the
 * shared HelpFeedbackViewModel for upload, and later emissions of uploadedImage are appended to
 * the horizontal image list. Submit checks the three required inputs, maps the checked radio id to
 * a type string, joins the adapter's ids with commas and calls submitFeedback, and the dialog
 * closes only on success.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.adapter.FeedbackImagesAdapter
import com.dortemex.squirrelsleep.home.databinding.DialogFragmentFeedbackCustomBinding
import com.dortemex.squirrelsleep.home.viewmodel.HelpFeedbackViewModel
import java.io.InputStream
import kotlinx.coroutines.flow.drop

class DialogFeedbackCustomFragment : BaseDialogFragment(R.layout.dialog_fragment_feedback_custom) {

    // Shares the view model with the hosting fragment (skipping the description dialog when nested in it)
    private val viewModel by viewModels<HelpFeedbackViewModel>({
        // The !! calls throw if the dialog has no parent fragment, or if it is nested in the
        // description dialog and that dialog has no parent.
        if (parentFragment is DialogHelpFeedbackDescFragment) parentFragment!!.parentFragment!! else parentFragment!!
    })
    /**
     * Null until onCreate runs, so launchImagePicker does nothing before then because of the safe
     * call.
     */
    private var pickImageLauncher: ActivityResultLauncher<Intent>? = null

    private fun launchImagePicker() {
        val intent =
            Intent(Intent.ACTION_PICK, null)
                .apply { setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*") }
        pickImageLauncher?.launch(intent)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Registered in onCreate because the Activity Result API requires registration before the
        // fragment reaches the started state.
        pickImageLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onImagePicked(result) }
    }

    private fun onImagePicked(result: ActivityResult) {
        // A cancelled pick or a result without a URI returns here, and an image that cannot be
        // decoded returns on the next line, so nothing is uploaded.
        val uri = result.data?.data ?: return
        val bitmap = decodeBitmap(uri) ?: return
        viewModel.uploadFile(bitmap)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val binding = DialogFragmentFeedbackCustomBinding.bind(view)
        binding.rvImg.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvImg.adapter = FeedbackImagesAdapter(onAddImageClick = { launchImagePicker() })
        // drop(1) skips the first value the flow delivers to this collector, so only uploads that
        // complete after this view exists are added to the list.
        observeFlow(
            viewModel.uploadedImage.drop(1)
        ) { img -> img?.let { (binding.rvImg.adapter as? FeedbackImagesAdapter)?.addImage(img.second, img.first) } }

        //事件点击
        binding.ivBack.setDelayClickListener {
            dismiss()
        }
        // Each failed check returns from the click handler, so only the first missing input gets a
        // toast: type, then description, then contact.
        binding.btnSubmit.setDelayClickListener {
            if (binding.rgFeedbackType.checkedRadioButtonId == -1) {//-1者：既什么都没选择
                FragmentExt.showToastMessage(this@DialogFeedbackCustomFragment, "请选择问题类型")
                return@setDelayClickListener
            }
            if (binding.etContent.text.toString().isNullOrEmpty()) {
                FragmentExt.showToastMessage(this@DialogFeedbackCustomFragment, "请描述您的问题")
                return@setDelayClickListener
            }
            if (binding.etConnect.text.toString().isNullOrEmpty()) {
                FragmentExt.showToastMessage(this@DialogFeedbackCustomFragment, "请填写联系方式")
                return@setDelayClickListener
            }
            // Any checked id other than the two listed maps to "other".
            val type = when (binding.rgFeedbackType.checkedRadioButtonId) {
                R.id.rbSleep -> "sleep"
                R.id.rbSleepReport -> "sleep_report"
                else -> "other"
            }
            val content = binding.etContent.text.toString()
            val connect = binding.etConnect.text.toString()
            // If the cast or the id lookup throws, the image field becomes an empty string and the
            // feedback is still sent without images. For example, ids a and b become "a,b".
            kotlin.runCatching {
                (binding.rvImg.adapter as FeedbackImagesAdapter).getOssIds()
                    .joinToString(",")
            }.getOrElse { "" }.let {
                // On failure the dialog stays open and the toast shows the exception message, or
                // an empty string if there is none.
                viewModel.submitFeedback(
                    type, content, connect, it, onFailure = { exception ->
                        FragmentExt.showToastMessage(this@DialogFeedbackCustomFragment, exception.message ?: "")
                    }, onSuccess = {
                        FragmentExt.showToastMessage(this@DialogFeedbackCustomFragment, "反馈成功")
                        dismiss()
                    })
            }
        }
    }

    /**
     * Returns null when opening or decoding throws, and BitmapFactory.decodeStream also returns
     * null for data it cannot decode.
     */
    fun decodeBitmap(uri: Uri): Bitmap? {
        val contentResolver: ContentResolver = requireContext().contentResolver
        return try {
            val inputStream: InputStream? = contentResolver.openInputStream(uri)
            BitmapFactory.decodeStream(inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {

        /**
         * The arguments bundle is left empty because the dialog takes no parameters.
         */
        fun newInstance() = DialogFeedbackCustomFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }
}
