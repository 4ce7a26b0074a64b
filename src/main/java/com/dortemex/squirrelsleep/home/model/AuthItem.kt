/*
 * Holds one third-party binding of the account, read from JSON and writable to a Parcel; the JSON
 * key authStatus fills _bindStatus, which authStatus exposes again.
 */
package com.dortemex.squirrelsleep.home.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * 第三方授权项，authStatus 为 1 表示已绑定
 */
data class AuthItem(
    val openId: String = "",
    @param:Json(name = "authStatus")
    val _bindStatus: Int = 0,
    val authType: Int = 0,
    val nickName: String = "",
) : Parcelable {

    val authStatus: Int
        get() = _bindStatus

    /**
     * Fields go out in the order openId, status, type, nickName; createFromParcel reads them in
     * the same order, so both must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(openId)
        dest.writeInt(_bindStatus)
        dest.writeInt(authType)
        dest.writeString(nickName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AuthItem> {
        override fun createFromParcel(source: Parcel): AuthItem {
            // A null string read back becomes empty.
            return AuthItem(
                openId = source.readString().orEmpty(),
                _bindStatus = source.readInt(),
                authType = source.readInt(),
                nickName = source.readString().orEmpty()
            )
        }

        override fun newArray(size: Int): Array<AuthItem?> {
            return arrayOfNulls(size)
        }
    }
}
