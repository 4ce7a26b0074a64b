/*
 * Starts JPush and reports its registration ID through JPushRegisterID, tagged with the provider
 * name.
 */
package com.dortemex.squirrelsleep.squirrel.push

import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.facade.annotation.Route
import com.dortemex.squirrelsleep.core.base.IPushService
import com.dortemex.squirrelsleep.core.ext.JPushRegisterID

/**
 * 极光推送服务：同意隐私协议后启动，拿到注册ID后交给 JPushRegisterID 上报。
 */
@Route(path = "/push/service")
class PushServiceImpl : IPushService {

    /**
     * Nothing happens here; JPushInterface.init is called only from initPush.
     */
    override fun init(context: Context) {
    }

    override fun initPush(context: Context) {
        JPushInterface.init(context)
    }

    override fun startPush(context: Context) {
        initPush(context)
        val registrationId = JPushInterface.getRegistrationID(context)
        // An empty ID is not reported, and nothing here asks for it again later.
        if (registrationId.isNotEmpty()) {
            JPushRegisterID.setRegistrationID(context, registrationId, "jpush")
        }
    }
}
