/*
 * Checks the Kids client API against the Kids app that Device.install sets up for the application
 * context. It covers feature and settings gating, creating, checking and toggling a PIN, and
 * switching users by profile id. switchUser polls the main looper for the FTResultCallback code,
 * since the answer comes back asynchronously. The second test installs a com.amazon.tahoe package
 * whose meta-data lists supported device types, and shows that this list, rather than the
 * provider's own flag, decides feature gating.
 */
package com.amazon.tahoe.ftv.api

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import com.amazon.tahoe.ftv.api.constants.FTIngress
import com.amazon.tahoe.ftv.api.constants.FTResultCallback
import com.amazon.tahoe.ftv.api.contentprovider.FTFeatureGating
import com.amazon.tahoe.ftv.api.contentprovider.FTPin
import com.amazon.tahoe.ftv.api.contentprovider.FTPinStatus
import com.amazon.tahoe.ftv.api.contentprovider.FTSettingsGating
import devicestate.DeviceState
import host.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KidsClientTest {
    private val context = RuntimeEnvironment.getApplication().also { Device.install(it) }

    private fun switchUser(profileId: String): Int? {
        var code: Int? = null
        FTUserManagement(context).switchUser(profileId, FTIngress.PROFILE_PICKER, object : FTResultCallback {
            override fun onResult(response: Int) { code = response }
        })
        // Idles the main looper and sleeps 25 ms up to 400 times; the helper returns null if no
        // code arrives.
        repeat(400) { if (code == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        return code
    }

    @Test
    fun gatingPinAndUserSwitchAreAnsweredByTheKidsApp() {
        assertTrue(FTFeatureGating.isFeatureEnabled(context))
        assertTrue(FTSettingsGating.isSettingsEnabled(context))

        assertTrue(FTPin.createPin(context, "4321"))
        assertEquals(FTPinStatus.TRUE, FTPin.getPinStatus(context))
        // A wrong PIN gives false rather than an error.
        assertFalse(FTPin.verifyPin(context, "0000"))
        assertTrue(FTPin.verifyPin(context, "4321"))
        assertTrue(FTPin.setPinStatus(context, FTPinStatus.FALSE))
        assertEquals(FTPinStatus.FALSE, FTPin.getPinStatus(context))

        // The test expects -1 for a known profile and 101 for one the Kids app does not know.
        assertEquals(-1, switchUser("profile-mia"))
        assertTrue(FTUserManagement(context).isCurrentAccountChild())
        assertEquals(101, switchUser("profile-unknown"))
    }

    @Test
    fun metadataTheKidsAppPublishesDecidesOverItsProvider() {
        // Installing under the same package name again replaces the earlier PackageInfo, so each
        // call leaves only the given meta-data.
        fun publish(deviceTypes: String) = shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.amazon.tahoe"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.amazon.tahoe"
                metaData = Bundle().apply {
                    putString("com.amazon.tahoe.ftv.metadata.SUPPORTED_DEVICE_TYPES", deviceTypes)
                    putString("com.amazon.tahoe.ftv.metadata.supported_pfms.US", "CA,US")
                }
            }
        })
        DeviceState.kidsFeatureEnabled = false
        // The provider reports the feature off, yet a list containing TV-SAMPLE turns it on.
        publish("TV-OTHER,TV-SAMPLE")
        assertTrue(FTFeatureGating.isFeatureEnabled(context))

        DeviceState.kidsFeatureEnabled = true
        // The provider reports it on, yet a list without TV-SAMPLE turns it off.
        publish("TV-OTHER")
        assertFalse(FTFeatureGating.isFeatureEnabled(context))
    }
}
