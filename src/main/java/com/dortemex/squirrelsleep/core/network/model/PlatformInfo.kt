/*
 * Mutable holder of device and app details, with every field nullable and unset until assigned.
 * clone() makes a field-by-field copy, so a filled instance can be duplicated and then changed
 * without touching the original. The fields hold only strings, boxed numbers or null, so the
 * copies share no mutable state.
 */
package com.dortemex.squirrelsleep.core.network.model

class PlatformInfo : Cloneable {
    var androidId: String? = null //安卓id
    var imei: String? = null
    var markId: String? = null //设备码
    var oaid: String? = null //oaid
    var phoneBrand: String? = null //手机型号品牌
    var phoneModel: String? = null //手机型号
    var readAgreement: Int? = null //是否同意协议 1
    var version: String? = null //版本号
    var versionName: String? = null //版本名称
    var appName: String? = null //软件名称
    var installSource: Long? = null //软件来源
    var baseType: String? = null //栏目
    var channelId: Long? = null //渠道id
    var screenWidth: Int? = null //屏幕宽度
    var screenHeight: Int? = null //屏幕高度
    var packageName: String? = null //软件包名
    var operators: String? = null //运营商
    var systemVersion: String? = null //系统版本号
    var productId: Long? = null
    public override fun clone(): PlatformInfo {
        return try {
            super.clone() as PlatformInfo
        } catch (e: CloneNotSupportedException) {
            // This path can't be reached, because the class implements Cloneable.
            throw AssertionError()
        }
    }
}
