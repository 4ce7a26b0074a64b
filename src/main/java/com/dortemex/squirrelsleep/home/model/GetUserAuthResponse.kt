/*
 * Pairs a user id with its AuthItem list and implements Parcelable, so the pair can be written to
 * an Android Parcel and rebuilt from it.
 */
package com.dortemex.squirrelsleep.home.model

import android.os.Parcel
import android.os.Parcelable

data class GetUserAuthResponse(
    val authItems: List<AuthItem>,
    val userId: Long
) : Parcelable {
    /**
     * Writes userId then the list; createFromParcel reads them back in this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(userId)
        dest.writeTypedList(authItems)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetUserAuthResponse> {
        override fun createFromParcel(source: Parcel): GetUserAuthResponse {
            return GetUserAuthResponse(
                userId = source.readLong(),
                authItems = source.createTypedArrayList(AuthItem.CREATOR)!!
            )
        }

        override fun newArray(size: Int): Array<GetUserAuthResponse?> {
            return arrayOfNulls(size)
        }
    }
}
