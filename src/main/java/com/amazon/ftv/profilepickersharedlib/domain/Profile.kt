/*
 * Holds a user profile and makes it Parcelable by writing each field in a fixed order that the
 * parcel constructor reads back in the same order; changing one side without the other misreads
 * every later field. The optional birth date travels as epoch milliseconds, and getCalendar
 * rebuilds it into a GregorianCalendar.
 */
package com.amazon.ftv.profilepickersharedlib.domain

import android.os.Parcel
import android.os.Parcelable

import java.util.Calendar
import java.util.GregorianCalendar

data class Profile(
    val id: String,
    val name: String,
    val avatar: Avatar,
    val birthDate: Calendar?,
    val isKid: Boolean,
    val isForeign: Boolean,
    val isDefault: Boolean,
    val isDisabledForTooManyKids: Boolean,
    val isDisabledForForeignActor: Boolean,
) : Parcelable {

    constructor(parcel: Parcel) : this(
        id = parcel.readString()!!,
        name = parcel.readString()!!,
        avatar = parcel.readParcelable(Avatar::class.java.classLoader)!!,
        birthDate = getCalendar(parcel.readValue(Long::class.java.classLoader) as Long?),
        isKid = parcel.readByte() != 0.toByte(),
        isForeign = parcel.readByte() != 0.toByte(),
        isDefault = parcel.readByte() != 0.toByte(),
        isDisabledForTooManyKids = parcel.readByte() != 0.toByte(),
        isDisabledForForeignActor = parcel.readByte() != 0.toByte(),
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeParcelable(avatar, flags)
        dest.writeValue(birthDate?.timeInMillis)
        // Each Boolean is stored as one byte, 1 for true, and the constructor reads any nonzero
        // byte as true.
        dest.writeByte(if (isKid) 1 else 0)
        dest.writeByte(if (isForeign) 1 else 0)
        dest.writeByte(if (isDefault) 1 else 0)
        dest.writeByte(if (isDisabledForTooManyKids) 1 else 0)
        dest.writeByte(if (isDisabledForForeignActor) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup needs.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Profile> {
            override fun createFromParcel(parcel: Parcel) = Profile(parcel)
            override fun newArray(size: Int): Array<Profile?> = arrayOfNulls(size)
        }

        private fun getCalendar(millis: Long?): Calendar? {
            return if (millis != null) {
                // The rebuilt calendar uses the receiving device's default time zone.
                val tmp = GregorianCalendar()
                tmp.timeInMillis = millis
                tmp
            } else {
                null
            }
        }
    }
}
