/*
 * ARouter provider contract for push, with separate init and start calls.
 */
package com.dortemex.squirrelsleep.core.base

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

interface IPushService: IProvider {

    fun initPush(context: Context)

    fun startPush(context: Context)
}
