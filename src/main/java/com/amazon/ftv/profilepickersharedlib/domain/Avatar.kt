/*
 * Carries an avatar id and optional image Uri across Android Parcels; the parcel constructor reads
 * both fields in the same order that writeToParcel writes them.
 */
package com.amazon.ftv.profilepickersharedlib.domain

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class
Avatar(val id: String, val uri: Uri?) : Parcelable {

    // Fails with a NullPointerException if the id string read back is null.
    constructor(parcel: Parcel) : this(
        id = parcel.readString()!!,
        uri = parcel.readParcelable(Uri::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeParcelable(uri, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Avatar> {
        override fun createFromParcel(parcel: Parcel) = Avatar(parcel)
        override fun newArray(size: Int): Array<Avatar?> = arrayOfNulls(size)
    }
}
