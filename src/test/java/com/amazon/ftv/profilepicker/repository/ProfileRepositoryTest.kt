/*
 * Checks when the profile repository retries a profile-service call. With an expired token, the
 * enrolled-profile fetch is rejected, the token is refreshed and the call is made once more,
 * giving two service calls. A duplicate-name error comes back after a single call. When the
 * refreshed token is rejected as well, the fetch fails after two calls instead of looping.
 * serviceCalls counts the log lines under the metrics tag that mention CALL_PRISM and then clears
 * the log, so each count covers only the calls since the one before.
 */
package com.amazon.ftv.profilepicker.repository

import com.amazon.ftv.profilepicker.DataLayer
import com.amazon.ftv.profilepicker.network.Resource
import com.amazon.ftv.profilepickersharedlib.R
import com.amazon.ftv.profilepickersharedlib.domain.Error
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder
import devicestate.DeviceState
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ProfileRepositoryTest {
    /** The calls the data source made to the profile service since the last count. */
    private fun serviceCalls() = ShadowLog.getLogsForTag(MetricsRecorder.TAG).count { "CALL_PRISM" in it.msg }.also { ShadowLog.clear() }

    @Test
    fun rejectedTokenIsRefreshedAndTheCallRetriedOnceOtherErrorsAreNot() = runBlocking {
        val repository = DataLayer().profiles
        DeviceState.tokenExpired = true
        val enrolled = repository.getEnrolledProfiles() as Resource.Success
        assertEquals(listOf("Alex", "Sam", "Mia"), enrolled.data.map { it.name })
        assertNotEquals("token-sample", DeviceState.accessToken)
        assertEquals(2, serviceCalls())

        // "sam" differs from the enrolled "Sam" only in case, yet it is still refused as a
        // duplicate.
        val duplicate = repository.createProfile("sam", "avatar-blue", false, null) as Resource.Error
        assertEquals(Error.ErrorType.DUPLICATE_NAME_ERROR, duplicate.error!!.errorType)
        assertEquals(1, serviceCalls())

        // Every metric the app records expires the token: the service rejects the refreshed token too.
        val rejecting = DataLayer(Executor { it.run(); DeviceState.tokenExpired = true }).profiles
        val failed = rejecting.getEnrolledProfiles() as Resource.Error
        assertEquals(R.string.profile_retrieve_error_title, failed.error!!.titleId)
        assertEquals(2, serviceCalls())
    }
}
