/*
 * Checks that a Profile written to a Parcel and read back equals the original, once with an avatar
 * image and birth date and once with neither.
 */
package com.amazon.ftv.profilepickersharedlib.domain

import android.net.Uri
import android.os.Parcel
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Test
    fun profileCrossesAParcelWhole() {
        // Every flag differs from its neighbours, so a field read out of order shows.
        val profiles = listOf(
            Profile("p1", "Mia", Avatar("a1", Uri.parse("http://images/fox.png")), GregorianCalendar(2017, 3, 12), true, false, true, false, true),
            Profile("p2", "Sam", Avatar("a2", null), null, false, true, false, true, false)
        )
        for (profile in profiles) {
            val parcel = Parcel.obtain()
            parcel.writeParcelable(profile, 0)
            // Rewinds the parcel; reading from where writing ended would find no data.
            parcel.setDataPosition(0)
            // The class loader lets readParcelable find Profile's CREATOR.
            assertEquals(profile, parcel.readParcelable<Profile>(Profile::class.java.classLoader))
            // Returns the parcel to the pool once it has been checked.
            parcel.recycle()
        }
    }
}
