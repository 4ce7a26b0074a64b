package com.dortemex.squirrelsleep.core.ext

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import java.io.File

/**
 * Starts a Glide load of url tied to this view (the request ends with the view's fragment or
 * activity); the caller adds options and the target.
 */
fun View.loadViewImage(url: String?): RequestBuilder<Drawable> = Glide.with(this).load(url)

/**
 * Like loadViewImage, but hands the target the downloaded file instead of a decoded image.
 */
fun View.loadViewImageAsFile(url: String?): RequestBuilder<File> = Glide.with(this).asFile().load(url)

/**
 * A Glide load of url tied to this context (an activity's lifetime when it is one).
 */
fun Context.loadImage(url: String?): RequestBuilder<Drawable> = Glide.with(this).load(url)
