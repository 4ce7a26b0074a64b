/*
 * Shows the user's profile in a dialog and lets them edit it. On view creation it asks
 * MineInformationViewModel for user info and fills every row from userInfoFlow. Each row's click
 * opens a picker whose result updates both the row label and the shared userInfoRequest. Avatar
 * changes pass through permission checks, the gallery (or camera) launcher, an optional crop
 * activity and bitmap decoding before viewModel.uploadFile; the uploaded path comes back on
 * avatarPathFlow and is written into the request. Save sends the request, then refreshes
 * splashViewModel's user data and dismisses.
 */
package com.dortemex.squirrelsleep.home.ui.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputFilter
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.AppUtils
import com.dortemex.squirrelsleep.base.common.DialogOneMessageTwoButtonFragment
import com.dortemex.squirrelsleep.base.common.DialogOneTitleOneEditCancelAndConfirmFragment
import com.dortemex.squirrelsleep.core.ext.FragmentExt
import com.dortemex.squirrelsleep.core.ext.VMScope
import com.dortemex.squirrelsleep.core.ext.dp
import com.dortemex.squirrelsleep.core.ext.getPlatformInfo
import com.dortemex.squirrelsleep.core.ext.injectViewModels
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.observeFlow
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.core.ext.showPlainToast
import com.dortemex.squirrelsleep.core.util.XzPref
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.FragmentMineInformationBinding
import com.dortemex.squirrelsleep.home.model.SetUserInfoRequest
import com.dortemex.squirrelsleep.home.viewmodel.MineInformationViewModel
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel
import com.dortemex.squirrelsleep.base.BaseDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.drop
import com.hjq.permissions.XXPermissions

@AndroidEntryPoint(BaseDialogFragment::class)
class DialogMineInformationFragment : Hilt_DialogMineInformationFragment(R.layout.fragment_mine_information) {
    /**
     * Assigned only at the end of onViewCreated; the click listeners and collectors capture the
     * local binding instead of this field.
     */
    private var binding: FragmentMineInformationBinding? = null

    //源头ViewModel
    @VMScope("initConfig")
    lateinit var splashViewModel: SplashViewModel

    /**
     * Last known nickname, seeded from userInfoFlow and replaced on a confirmed edit; it prefills
     * the edit dialog.
     */
    private var nickName: String? = null

    companion object {
        /**
         * Arguments are an empty Bundle; the dialog loads everything it shows from the view model.
         */
        fun newInstance(): DialogMineInformationFragment {
            val args = Bundle()
            val fragment = DialogMineInformationFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Tapping outside is ignored, so a stray touch does not throw away edits that have not been
     * saved.
     */
    override val isCanceledOnTouchOutside: Boolean get() {
        return false
    }

    /**
     * Lazy, so the img directory under the external cache is created on first use and the random
     * name is picked once per fragment instance; every camera launch from the same instance reuses
     * that File.
     */
    private val photoFile: File by lazy {
        val dir = File(requireActivity().externalCacheDir, "img").apply {
            if (!exists()) mkdirs()
        }
        File(dir, "${UUID.randomUUID()}.jpg")
    }
    /**
     * Launchers stay null until onCreate registers them; the ?.launch calls do nothing while they
     * are null.
     */
    private var cameraLauncher: ActivityResultLauncher<Intent>? = null
    private var pickImageLauncher: ActivityResultLauncher<Intent>? = null
    private var cropLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Holds the URI passed as EXTRA_OUTPUT so the camera result handler knows which image to crop.
     */
    private var cameraOutputUri: Uri? = null

    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    private fun onCameraResult(result: ActivityResult) {
        // The result code is not checked, and the URI is the same one given as EXTRA_OUTPUT.
        startCrop(cameraOutputUri ?: return)
    }

    private fun onPermissionResult(permissions: Map<String, Boolean>) {
        // Picks the permission that requestMediaImagePermission asks for on this API level; takeIf
        // yields null when the result map lacks that key. Example: on API 33 a result of
        // {READ_MEDIA_IMAGES=false} leads to the settings page, and before API 33 only
        // READ_EXTERNAL_STORAGE decides, even though WRITE was requested too.
        val matchedKey = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }.takeIf { key -> permissions.keys.any { it == key } }

        // 检查是否包含权限并且是否被授予
        if (matchedKey != null && permissions[matchedKey] == true) {
            // 权限被授予，继续执行图片选择逻辑
            launchImageSource(fromCamera = false)
        } else {
            // 权限未授予，跳转到应用设置页面
            val intent = Intent().apply {
                // Sends the user to this app's system details page so the permission can be
                // granted by hand.
                action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.parse("package:${AppUtils.getAppPackageName()}")
            }
            startActivity(intent)
        }
    }


    private fun onPickResult(result: ActivityResult) {
        // A null intent or URI, as when picking is cancelled, does nothing. If READ_MEDIA_IMAGES
        // is granted the picked image is cropped first; otherwise it is decoded and uploaded as
        // picked.
        result.data?.data?.let { uri ->
            if (ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.READ_MEDIA_IMAGES
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startCrop(uri)
            } else {
                val bitmap = decodeBitmap(uri)
                if (bitmap != null) {
                    viewModel.uploadFile(bitmap)
                }
            }
        }
    }

    private fun onCropResult(result: ActivityResult) {
        // Prefers the inline bitmap in the "data" extra (asked for with return-data) and decodes
        // the returned URI only when no bitmap came back; if both are missing nothing is uploaded.
        result.data?.let { data ->
            val bitmap = data.extras?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelable("data", Bitmap::class.java)
                } else {
                    @Suppress("DEPRECATION") it.getParcelable<Bitmap>("data")
                }
            }
            val uri = data.data
            if (bitmap == null && uri != null) {
                decodeBitmap(uri)
            } else {
                bitmap
            }?.let {
                viewModel.uploadFile(it)
            }
        }
    }

    /**
     * In the calls shown here, fromCamera is always false, so only the gallery path is reached.
     */
    private fun launchImageSource(fromCamera: Boolean) {
        if (fromCamera) {
            openCamera()
        } else {
            openGallery()
        }
    }

    private fun openCamera() {
        // If getFileUri returns null, EXTRA_OUTPUT is null and onCameraResult later returns
        // without cropping.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            photoFile.deleteOnExit()
            cameraOutputUri = getFileUri(photoFile)
            putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri)
        }
        cameraLauncher?.launch(intent)
    }

    private fun openGallery() {
        // Picks from MediaStore's external image collection; the result goes to onPickResult.
        val intent = Intent(Intent.ACTION_PICK, null).apply {
            setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        }
        pickImageLauncher?.launch(intent)
    }

    /**
     * 剪裁
     */
    @SuppressLint("GrantAllUris", "QueryPermissionsNeeded")
    private fun startCrop(uri: Uri) {
        // Any exception, such as the !! on a null externalCacheDir or a failing query, is
        // swallowed, so a failure means no crop and no message.
        kotlin.runCatching {
            val intent = Intent("com.android.camera.action.CROP")
            val path =
                requireActivity().externalCacheDir!!.absolutePath + File.separator + "img" + File.separator + UUID.randomUUID() + ".jpg"
            val cropUri = getFileUri(File(path))
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri)
            intent.setDataAndType(uri, "image/*")
            intent.putExtra("crop", "true")
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            // Output size uses dp(40), the same value used for the avatar image override.
            intent.putExtra("outputX", dp(40))
            intent.putExtra("outputY", dp(40))
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            intent.putExtra("noFaceDetection", true)
            // Both return-data and an output URI are requested; onCropResult handles either an
            // inline bitmap or a returned URI.
            intent.putExtra("return-data", true)
            intent.putExtra("output", cropUri)
            // Every activity that can handle the crop intent gets read and write access to cropUri
            // so it can write its output there.
            val resInfoList: MutableList<ResolveInfo> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireActivity().packageManager.queryIntentActivities(
                    intent,
                    PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
                )
            } else {
                @Suppress("DEPRECATION") requireActivity().packageManager.queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY
                )
            }
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                requireActivity().grantUriPermission(
                    packageName,
                    cropUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            // The crop launches only when some activity resolves the intent; otherwise nothing
            // happens.
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                cropLauncher?.launch(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        injectViewModels()
        // registerForActivityResult must run before the fragment is started, which is why all four
        // launchers are created in onCreate.
        cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onCameraResult(it)
        }
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            onPermissionResult(it)
        }
        pickImageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onPickResult(it)
        }
        cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onCropResult(it)
        }
    }

    /**
     * 把拍照得到的照片插入到系统中：ContentResolver + ContentValues
     * ContentResolver作用：可以对其他应用的的ContentProvider 内的数据进行查询，插入，更新和删除操作
     * */
    @Suppress("DEPRECATION")
    private fun getFileUri(file: File): Uri? {
        // From API 30 the file itself is not used: a MediaStore row with the file's name under the
        // public Pictures directory is inserted, and its content URI is returned, or null if the
        // insert fails.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val copyFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.name)
            // 存储插入
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.Media.DATA, copyFile.absolutePath)
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // 把照片插入
            requireContext().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider", which must match the
            // provider declared for the app.
            FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * Reads through the content resolver; any exception gives null, and decodeStream itself
     * returns null for data it cannot decode.
     */
    fun decodeBitmap(uri: Uri): Bitmap? {
        return requireActivity().contentResolver.let {
            try {
                BitmapFactory.decodeStream(it.openInputStream(uri))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Starts with every field null and each update method sets one field, so fields the user never
     * changed stay null when the request is sent.
     */
    private val userInfoRequest = SetUserInfoRequest(
        avatar = null, nickName = null, weight = null, height = null, gender = null, birthday = null
    )

    fun updateNickName(nickName: String) {
        userInfoRequest.nickName = nickName
    }

    fun updateWeight(weight: Int) {
        userInfoRequest.weight = weight
    }

    fun updateHeight(height: Int) {
        userInfoRequest.height = height
    }

    fun updateGender(gender: Int) {
        userInfoRequest.gender = gender
    }

    fun updateBirthday(birthday: String) {
        userInfoRequest.birthday = birthday
    }

    /**
     * Scoped to the host activity, so it outlives this dialog and its flows can already hold
     * values when the dialog opens.
     */
    private val viewModel: MineInformationViewModel by activityViewModels()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentMineInformationBinding.bind(view)
        // drop(1) skips the first value each collection receives, so only avatars produced after
        // this dialog opened change the image.
        observeFlow(viewModel.bitmapFlow.drop(1)) {
            it ?: return@observeFlow
            binding.ivAvatar.setImageBitmap(it)
        }
        observeFlow(viewModel.messageFlow) {
            FragmentExt.showToastMessage(this, it)
        }
        // The uploaded avatar path goes only into the request; it is saved when Save is pressed.
        observeFlow(viewModel.avatarPathFlow.drop(1)) { avatarPath ->
            userInfoRequest.avatar = avatarPath
        }
        observeFlow(viewModel.userInfoFlow) {
            // Null fields show the "请选择" placeholder; gender 0 and 1 map to labels, and any other
            // value shows the placeholder. Numbers are truncated, e.g. height 172.6 shows as
            // "172cm".
            view.loadViewImage(it.avatar).circleCrop().override(dp(40), dp(40))
                .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(binding.ivAvatar)
            binding.tvId.text = it.userId?.toString() ?: ""
            binding.tvNickName.text = it.nickName ?: ""
            nickName = it.nickName ?: ""
            binding.tvSex.text = when (it.gender) {
                0 -> "女"
                1 -> "男"
                else -> "请选择"
            }
            binding.tvBirth.text = it.birthday ?: "请选择"
            binding.tvHeight.text = it.height?.let { "${it.toInt()}cm" } ?: "请选择"
            binding.tvWeight.text = it.weight?.let { "${it.toInt()}kg" } ?: "请选择"
            binding.tvArea.text = it.city ?: "请选择"
        }
        //----------返回---------------------------------
        binding.ivBack.setDelayClickListener { dismiss() }
        // Asks for READ_MEDIA_IMAGES on API 33 and up and for both legacy storage permissions
        // below it; the answer goes to onPermissionResult.
        val requestMediaImagePermission = {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionLauncher?.launch(arrayOf(Manifest.permission.READ_MEDIA_IMAGES))
            } else {
                permissionLauncher?.launch(
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                )
            }
        }
        binding.hotAvatar.setDelayClickListener {
            val externalWriteGranted = ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            val externalReadGranted = ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            val ifPermission = ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED
            // The gallery opens if either the media-images permission or both legacy storage
            // permissions are granted.
            if (ifPermission || (externalWriteGranted && externalReadGranted)) {
                launchImageSource(fromCamera = false)
            } else {
                // The preference defaults to true and is set false once the user confirms the
                // first explanation; after that, clicks show the second dialog, which opens the
                // XXPermissions settings page. Choosing the left button leaves the flag true.
                if (XzPref.getInstance().getBoolean("MEDIA_IMAGES_PERMISSION", true)) {
                    FragmentExt.showDialogFragment(DialogOneMessageTwoButtonFragment.newInstance(
                        message = "为了正常读取本地相册、保存图片，请允许我们获取您的存储权限",
                        leftMessage = "暂不授权",
                        rightMessage = "去授权",
                        onConfirmClick = {
                            XzPref.getInstance().putBoolean("MEDIA_IMAGES_PERMISSION", false)
                            requestMediaImagePermission()
                        },
                    ), childFragmentManager, "请求通知权限")
                } else {
                    FragmentExt.showDialogFragment(DialogOneMessageTwoButtonFragment.newInstance(message = "您还没有为睡眠超人开启存储空间权限， 开启后才能上传图片。",
                        leftMessage = "暂不开启",
                        rightMessage = "去开启",
                        onConfirmClick = {
                            XXPermissions.startPermissionActivity(requireContext())
                        }), childFragmentManager, "请求通知权限")
                }
            }
        }
        binding.hotNickName.setDelayClickListener {
            // Input is capped at 9 characters; empty input shows a toast and keeps the previous
            // name, and the confirm callback returns whether the input was non-empty.
            FragmentExt.showDialogFragment(DialogOneTitleOneEditCancelAndConfirmFragment.newInstance(
                title = getString(R.string.edit_name),
                messageHint = getString(R.string.edit_nick_name),
                message = nickName ?: "",
                onCancelClick = {
                    it.dismiss()
                },
                onConfirmClick = { dialog, input ->
                    if (input.isNotEmpty()) {
                        binding.tvNickName.text = input
                        nickName = input
                        updateNickName(input)
                    } else {
                        context?.showPlainToast("昵称不能为空")
                    }
                    input.isNotEmpty()
                },
                inputFilter = InputFilter.LengthFilter(9)
            ), childFragmentManager, "changeNickName")
        }
        binding.hotBirth.setDelayClickListener {
            // The selector starts from the shown date, or an empty string when the row still shows
            // the placeholder.
            val birth = binding.tvBirth.text.toString().takeIf { it != "请选择" && it.isNotEmpty() } ?: ""
            FragmentExt.showDialogFragment(DialogDataSelectorFragment.newInstance(
                dataStr = birth,
                onSelectCheck = { dialog, item ->
                    updateBirthday(item)
                    binding.tvBirth.text = item
                }), childFragmentManager, "birthSelector")
        }
        binding.hotSex.setDelayClickListener {
            val currentGender = if (binding.tvSex.text.toString() == "女") 1 else 0
            // The selected text "女" is stored as 0 and anything else as 1, the same mapping used
            // when userInfoFlow fills the row.
            FragmentExt.showDialogFragment(DialogGerderFragment.newInstance(gender = currentGender,
                onSelectCheck = { dialog, content ->
                    val sex = if (content == "女") 0 else 1
                    updateGender(sex)
                    binding.tvSex.text = content
                }), childFragmentManager, "genderSelected")
        }
        binding.hotHeight.setDelayClickListener {
            // Parses the label, e.g. "172cm" gives 172; the placeholder "请选择" fails toInt, so the
            // picker starts at 170.
            val height = runCatching {
                binding.tvHeight.text.replace("cm".toRegex(), "").toInt()
            }.getOrNull() ?: 170
            FragmentExt.showDialogFragment(DialogHeightSelectFragment.newInstance(
                height = height,
                onSelectCheck = { dialog, content ->
                    runCatching {
                        // The label is updated even when the content is not an integer; the
                        // request is updated only when it parses.
                        content.toInt()
                    }.onSuccess { height ->
                        updateHeight(height)
                    }
                    binding.tvHeight.text = "${content}cm"
                },
            ), childFragmentManager, "heightSelect")
        }
        binding.hotWeight.setDelayClickListener {
            // Same parsing as height: "60kg" gives 60, and the placeholder falls back to 50.
            val weight = runCatching {
                binding.tvWeight.text.replace("kg".toRegex(), "").toInt()
            }.getOrNull() ?: 50
            FragmentExt.showDialogFragment(DialogWeightSelectFragment.newInstance(
                weight = weight,
                onSelectCheck = { dialog, content ->
                    runCatching {
                        content.toInt()
                    }.onSuccess { weight ->
                        updateWeight(weight)
                    }
                    binding.tvWeight.text = "${content}kg"
                },
            ), childFragmentManager, "weightSelect")
        }
        // Sends whatever the request holds so far; the success callback shows a toast, refreshes
        // the user data held in splashViewModel using the platform info, then dismisses.
        binding.btnSave.setDelayClickListener {
            viewModel.setUserInfo(userInfoRequest) {
                FragmentExt.showToastMessage(this@DialogMineInformationFragment, "保存成功")
                splashViewModel.initUserDataAsync(getPlatformInfo(context))
                dismiss()
            }
        }
        // Called after the collectors above are registered, so they receive the loaded user info.
        viewModel.getUserInfo()
        this.binding = binding
    }


}
