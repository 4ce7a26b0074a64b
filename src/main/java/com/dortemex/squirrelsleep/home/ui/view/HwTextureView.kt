/*
 * Gives a TextureView a hardware-accelerated drawing path by wrapping its SurfaceTexture in a
 * Surface and locking that Surface's hardware canvas. An internal listener stays registered with
 * the base class for the view's lifetime. It creates the Surface when the texture becomes
 * available, releases it when the texture is destroyed, and forwards every callback to the
 * caller's listener.
 */
package com.dortemex.squirrelsleep.home.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.View

/**
 * 开启硬件加速的 TextureHardwareView
 */
open class HwTextureView @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : TextureView(ctx, attrs, defStyle) {
    private var surface: Surface? = null
    /**
     * Holds the caller's listener, because setSurfaceTextureListener stores it here instead of
     * replacing the internal one.
     */
    private var userListener: SurfaceTextureListener? = null
    private val internalListener: SurfaceTextureListener = object : SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(
            surface: SurfaceTexture, width: Int, height: Int
        ) {
            this@HwTextureView.surface = Surface(surface)
            userListener?.onSurfaceTextureAvailable(surface, width, height)
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            if (this@HwTextureView.surface != null) {
                this@HwTextureView.surface!!.release()
            }
            this@HwTextureView.surface = null
            // With no caller listener this returns true, which tells TextureView to release the
            // SurfaceTexture itself.
            return userListener?.onSurfaceTextureDestroyed(surface) ?: true
        }

        override fun onSurfaceTextureSizeChanged(
            surface: SurfaceTexture, width: Int, height: Int
        ) {
            userListener?.onSurfaceTextureSizeChanged(surface, width, height)
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            userListener?.onSurfaceTextureUpdated(surface)
        }
    }

    /**
     * Returns the internal wrapper, not the listener the caller set.
     */
    override fun getSurfaceTextureListener(): SurfaceTextureListener {
        return internalListener
    }

    override fun setSurfaceTextureListener(listener: SurfaceTextureListener?) {
        userListener = listener
    }

    override fun lockCanvas(): Canvas? {
        // This is null until the texture is available and again after it is destroyed, so callers
        // must check for null before drawing.
        return surface?.lockHardwareCanvas()
    }

    override fun lockCanvas(dirty: Rect?): Canvas? {
        // Always returns null, so drawing only works through the no-argument lockCanvas.
        return null
    }

    override fun unlockCanvasAndPost(canvas: Canvas) {
        surface?.unlockCanvasAndPost(canvas)
    }

    init {
        super.setSurfaceTextureListener(internalListener)
    }

    /*
      *FindViewById() 优化类
      */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    open fun findCachedView(i: Int): View? {
        var foundView = viewCache[i]
        if (foundView == null) {
            foundView = findViewById(i)
            foundView?.let { viewCache.put(i, it) }
        }
        return foundView
    }

    open fun clearViewCache() {
        viewCache.clear()
    }
}
