// Example of the bundled Kids client (job 21), run by the README against the Kids app's stand-in
// provider: feature gating, PIN, settings gating, a user switch and the intent builders.
package host

import android.os.Looper
import com.amazon.tahoe.ftv.api.FTUserManagement
import com.amazon.tahoe.ftv.api.constants.FTIngress
import com.amazon.tahoe.ftv.api.constants.FTResultCallback
import com.amazon.tahoe.ftv.api.contentprovider.FTFeatureGating
import com.amazon.tahoe.ftv.api.contentprovider.FTPin
import com.amazon.tahoe.ftv.api.contentprovider.FTPinStatus
import com.amazon.tahoe.ftv.api.contentprovider.FTSettingsGating
import com.amazon.tahoe.ftv.api.intent.FTPinIntent
import com.amazon.tahoe.ftv.api.intent.FTSettingsIntent
import com.amazon.tahoe.ftv.api.intent.FTSetupChildIntent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Installs the device state into the Robolectric application, then calls the Kids client library
 * against it and prints each answer. It checks the feature and settings gates, then creates a PIN,
 * verifies a wrong value and the right one, turns the status to FALSE and deletes the PIN. Next it
 * switches to the first child profile in the device state, waits for the callback, and prints the
 * result code, whether the current account is now a child and every broadcast the application
 * sent. Last it prints the action, package and extras of the PIN, settings and child setup
 * intents.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Host.SCREEN, shadows = [TvResources::class])
class KidsClientExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        // Has to run before any client call, since it creates the provider under the Kids
        // authorities and sets the user service that these calls reach.
        Device.install(context)
        println("feature enabled: ${FTFeatureGating.isFeatureEnabled(context)}")
        println("settings enabled: ${FTSettingsGating.isSettingsEnabled(context)}")
        println("create PIN 4321: ${FTPin.createPin(context, "4321")}, status ${FTPin.getPinStatus(context)}")
        println("verify 0000: ${FTPin.verifyPin(context, "0000")}, verify 4321: ${FTPin.verifyPin(context, "4321")}")
        println("set status FALSE: ${FTPin.setPinStatus(context, FTPinStatus.FALSE)}, status ${FTPin.getPinStatus(context)}, PCON ${FTPin.isPCONEnabled(context)}")
        println("delete PIN: ${FTPin.deletePin(context)}")
        // first throws if the device state holds no child profile.
        val kid = devicestate.DeviceState.profiles.first { it.isChild }.id
        var code: Int? = null
        FTUserManagement(context).switchUser(kid, FTIngress.PROFILE_PICKER, object : FTResultCallback {
            override fun onResult(response: Int) { code = response }
        })
        // Runs the looper up to 400 times, 25 ms apart, about 10 seconds, and does nothing further
        // once the callback has set code. If it never does, code prints as null.
        repeat(400) { if (code == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        println("switch to $kid: result $code, child account now ${FTUserManagement(context).isCurrentAccountChild()}")
        println("broadcasts: " + shadowOf(context).broadcastIntents.joinToString { it.action.toString() })
        for (intent in listOf(FTPinIntent(FTIngress.PROFILE_PICKER), FTSettingsIntent(FTIngress.PROFILE_PICKER), FTSetupChildIntent(kid))) {
            println("${intent.javaClass.simpleName}: ${intent.action} ${intent.`package`} ${intent.extras?.let { b -> b.keySet().associateWith { b.get(it) } }}")
        }
    }
}
