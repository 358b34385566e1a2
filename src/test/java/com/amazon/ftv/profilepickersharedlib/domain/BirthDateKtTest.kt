/*
 * Checks the birth-date round trip through a profile's dateOfBirth custom attribute. The date is
 * written as a JSON object of string fields with a one-based month, and read back into a
 * GregorianCalendar, whose month is zero-based.
 */
package com.amazon.ftv.profilepickersharedlib.domain

import com.amazon.ftv.profilepicker.DataLayer
import com.amazon.ftv.profilepicker.network.Resource
import devicestate.DeviceState
import java.util.Calendar
import java.util.GregorianCalendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BirthDateKtTest {
    @Test
    fun birthDateIsStoredAsJsonWithOneBasedMonthAndReadBack() = runBlocking {
        val repository = DataLayer().profiles
        // The sample device stores Mia's birth date as {"year":"2017","month":"4","day":"12"}.
        assertEquals(GregorianCalendar(2017, Calendar.APRIL, 12), (repository.getProfile("profile-mia") as Resource.Success).data.birthDate)

        // createProfile's Success holds the new profile's id, which is used to find the profile on
        // the device.
        val id = (repository.createProfile("Leo", "avatar-owl", true, GregorianCalendar(2019, Calendar.DECEMBER, 31)) as Resource.Success).data
        // Calendar.DECEMBER is 11 in GregorianCalendar but is written as "12".
        assertEquals("{\"year\":\"2019\",\"month\":\"12\",\"day\":\"31\"}", DeviceState.profiles.first { it.id == id }.customAttributes["dateOfBirth"])
        assertEquals(GregorianCalendar(2019, Calendar.DECEMBER, 31), (repository.getProfile(id) as Resource.Success).data.birthDate)
    }
}
