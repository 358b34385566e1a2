/*
 * Checks that the Kids data source's switchUser reports the Kids app's answer through
 * OperationCallback. A known profile succeeds, becomes the active profile and makes the current
 * account a child's, while an unknown one fails.
 */
package com.amazon.ftv.profilepickersharedlib.datasources

import android.os.Looper
import com.amazon.ftv.profilepicker.DataLayer
import com.amazon.ftv.profilepickersharedlib.callback.OperationCallback
import devicestate.DeviceState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AmazonKidsDataSourceTest {
    @Test
    fun kidsAppSwitchResultReachesTheCallback() {
        val kids = DataLayer().kids
        fun switch(profileId: String): String? {
            var result: String? = null
            kids.switchUser(profileId, object : OperationCallback {
                override fun onSuccess() { result = "success" }
                override fun onFailure() { result = "failure" }
            })
            // The callback arrives asynchronously, so the main looper is idled and the thread
            // sleeps 25 ms up to 400 times, about ten seconds; if nothing arrives, switch returns
            // null.
            repeat(400) { if (result == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
            return result
        }
        assertEquals("success", switch("profile-mia"))
        assertEquals("profile-mia", DeviceState.activeProfiles[DeviceState.PROGRAM])
        assertTrue(kids.isCurrentAccountChild())
        // The Kids app refuses a profile it does not know.
        assertEquals("failure", switch("profile-unknown"))
    }
}
