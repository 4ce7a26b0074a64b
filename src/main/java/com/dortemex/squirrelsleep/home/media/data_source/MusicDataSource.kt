/*
 * Implements DataSource by delegating every call to a DefaultDataSource that wraps the given base
 * source, exposed as baseDataSourceProxy.
 */
package com.dortemex.squirrelsleep.home.media.data_source

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource

class MusicDataSource(
    context: Context,
    baseDataSource: DataSource,
    val baseDataSourceProxy: DefaultDataSource = DefaultDataSource(context, baseDataSource),
) : DataSource by baseDataSourceProxy
