package com.dortemex.squirrelsleep.home.ui.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dortemex.squirrelsleep.core.ext.loadViewImage
import com.dortemex.squirrelsleep.core.ext.setDelayClickListener
import com.dortemex.squirrelsleep.home.R
import com.dortemex.squirrelsleep.home.databinding.ViewMusicPlayBarBinding

/**
 * 底部音乐播放条：封面（播放时旋转）、标题、播放/暂停、定时关闭倒计时。
 * 点击事件只回调给宿主，由宿主调用播放层。
 */
class MusicPlayBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = ViewMusicPlayBarBinding.inflate(LayoutInflater.from(context), this, true)

    private var isPlaying = false
    private var musicType = 0
    private var coverUrl: String? = null

    private val rotation: ObjectAnimator =
        ObjectAnimator.ofFloat(binding.ivCover, View.ROTATION, 0f, 360f).apply {
            duration = 12_000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
        }

    /**
     * @param onPlayPauseClick 点击播放/暂停，参数为点击后是否播放
     * @param onShutdownClick 点击定时关闭
     * @param onCancelShutdownClick 点击倒计时后的关闭
     * @param onDetailClick 点击播放条，参数为当前音频类型
     */
    fun setOnMusicBarClickListener(
        onPlayPauseClick: (Boolean) -> Unit,
        onShutdownClick: () -> Unit,
        onCancelShutdownClick: () -> Unit,
        onDetailClick: (Int) -> Unit
    ) {
        binding.ivPlay.setDelayClickListener {
            onPlayPauseClick(!isPlaying)
        }
        binding.ivShutdown.setDelayClickListener {
            onShutdownClick()
        }
        binding.tvShutdownTime.setDelayClickListener {
            onShutdownClick()
        }
        binding.ivCancelShutdown.setDelayClickListener {
            onCancelShutdownClick()
        }
        binding.root.setDelayClickListener {
            onDetailClick(musicType)
        }
    }

    fun setPlaying(playing: Boolean) {
        isPlaying = playing
        binding.ivPlay.isSelected = playing
        binding.ivPlay.contentDescription = if (playing) "暂停" else "播放"
        if (playing) {
            if (rotation.isPaused) rotation.resume() else if (!rotation.isStarted) rotation.start()
        } else if (rotation.isRunning) {
            rotation.pause()
        }
    }

    /**
     * @param subtitle 歌单标题
     * @param title 音频标题，为空时保留当前标题
     * @param type 音频类型或提示类型
     */
    fun setMusicType(subtitle: String?, title: String?, type: Int) {
        musicType = type
        title?.let { binding.tvTitle.text = it }
        subtitle?.let { binding.tvSubtitle.text = it }
        binding.tvSubtitle.visibility = if (binding.tvSubtitle.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun loadCover(url: String) {
        if (url == coverUrl) return
        coverUrl = url
        binding.ivCover.loadViewImage(url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(binding.ivCover)
    }

    fun stopRotation() {
        rotation.cancel()
        binding.ivCover.rotation = 0f
    }

    /**
     * 显示定时关闭剩余时间（秒）；-2 为播完当前后关闭
     */
    fun showShutdownTime(seconds: Int) {
        binding.tvShutdownTime.text = if (seconds == -2) {
            "播完关闭"
        } else {
            String.format("%02d:%02d", seconds / 60, seconds % 60)
        }
        binding.tvShutdownTime.visibility = View.VISIBLE
        binding.ivCancelShutdown.visibility = View.VISIBLE
        binding.ivShutdown.visibility = View.GONE
    }

    fun hideTimeSet() {
        binding.tvShutdownTime.visibility = View.GONE
        binding.ivCancelShutdown.visibility = View.GONE
        binding.ivShutdown.visibility = View.VISIBLE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        rotation.cancel()
    }
}
