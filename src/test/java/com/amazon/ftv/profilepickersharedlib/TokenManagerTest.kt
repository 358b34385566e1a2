/*
 * Checks that the token manager's deviceAccountId gives the household account both for the primary
 * Android user and for a kid profile's user. It also checks that fetching a token for the device
 * account returns the device's current access token, and that reading deviceAccountId throws
 * ProfilePickerOperationException when the device has no account.
 */
package com.amazon.ftv.profilepickersharedlib

import com.amazon.ftv.profilepicker.DataLayer
import com.amazon.ftv.profilepickersharedlib.domain.ProfilePickerOperationException
import devicestate.DeviceState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenManagerTest {
    @Test
    fun kidAndAdultUsersGetTheHouseholdAccountAndNoAccountFails() {
        val tokenManager = DataLayer().tokenManager
        assertEquals("amzn1.account.SAMPLEHOUSEHOLD", tokenManager.deviceAccountId)

        // A kid profile's Android user has no account of its own: the primary user's is taken.
        DeviceState.currentUserId = DeviceState.profiles.first { it.isChild }.userId
        assertEquals("amzn1.account.SAMPLEHOUSEHOLD", tokenManager.deviceAccountId)
        assertEquals(DeviceState.accessToken, runBlocking { tokenManager.handleAuthTokenForDeviceAccount(null, false) })

        DeviceState.account = null
        // deviceAccountId is a property, so its throwing getter is read inside the lambda.
        assertThrows(ProfilePickerOperationException::class.java) { tokenManager.deviceAccountId }
    }
}
