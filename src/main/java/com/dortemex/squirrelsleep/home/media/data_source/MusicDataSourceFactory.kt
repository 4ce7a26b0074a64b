/*
 * Builds a MusicDataSource around a fresh source from the base factory on each call, defaulting to
 * ExoPlayer's HTTP factory, and attaches the transfer listener when one was given.
 */
package com.dortemex.squirrelsleep.home.media.data_source

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener

class MusicDataSourceFactory(
    private val context: Context,
    private val baseDataSourceFactory: DataSource.Factory = DefaultHttpDataSource.Factory(),
    private var transferListener: TransferListener? = null,
) : DataSource.Factory {

    override fun createDataSource(): DataSource {
        val baseDataSource = baseDataSourceFactory.createDataSource()
        return MusicDataSource(context, baseDataSource).apply {
            if (transferListener != null) addTransferListener(transferListener!!)
        }
    }

    companion object {
        /**
         * Builds a factory without a transfer listener, so the sources it creates get none
         * attached.
         */
        fun create(
            context: Context,
            baseDataSourceFactory: DataSource.Factory = DefaultHttpDataSource.Factory(),
        ): MusicDataSourceFactory {
            return MusicDataSourceFactory(context, baseDataSourceFactory)
        }
    }
}
