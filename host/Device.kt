// The host's part of the stand-ins: loads the device state (stubs/devicestate) from the file that
// -Ddevice.state names and installs the Kids app, its providers, the user manager and the network
// into Robolectric's Android, as the device would have them.
package host

import amazon.os.AmazonUserManager
import amazon.speech.simclient.directive.Directive
import amazon.speech.simclient.directive.DirectiveIntent
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import com.amazon.tahoe.provider.TahoeProvider
import devicestate.DeviceState
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowResources
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import android.content.res.Resources
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object Device {
    private const val KIDS_PACKAGE = "com.amazon.tahoe"
    private const val KIDS_AUTHORITIES =
        "com.amazon.tahoe.ftv.feature;com.amazon.tahoe.ftv.feature.settings;com.amazon.tahoe.ftv.pin;com.amazon.tahoe.ftv.switchuser"

    /** The Kids app's screens the app starts: PIN, settings, child setup. */
    private val KIDS_ACTIVITIES = listOf("PIN_VIEW", "SETTINGS", "SETUP_CHILD")

    fun install(context: Context) {
        val app = context.applicationContext as Application
        DeviceState.reset()
        // A TV is driven by a remote: its windows are never in touch mode (see TvResources too).
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = KIDS_PACKAGE
            applicationInfo = ApplicationInfo().apply { packageName = KIDS_PACKAGE; metaData = Bundle() }
        })
        for (action in KIDS_ACTIVITIES) {
            val component = ComponentName(KIDS_PACKAGE, "$KIDS_PACKAGE.$action")
            shadowOf(app.packageManager).addActivityIfNotPresent(component)
            shadowOf(app.packageManager).addIntentFilterForActivity(component,
                IntentFilter("com.amazon.tahoe.ftv.action.$action").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        // The profile service's linked app profiles screen.
        val linkedProfiles = ComponentName("com.amazon.prism.android.service", "com.amazon.prism.android.service.SETTINGS")
        shadowOf(app.packageManager).addActivityIfNotPresent(linkedProfiles)
        shadowOf(app.packageManager).addIntentFilterForActivity(linkedProfiles,
            IntentFilter("com.amazon.prism.android.service.vibgyor.SETTINGS").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        Robolectric.buildContentProvider(TahoeProvider::class.java).create(ProviderInfo().apply { authority = KIDS_AUTHORITIES })
        Shadow.extract<ShadowContextImpl>(app.baseContext).setSystemService(Context.USER_SERVICE, AmazonUserManager(app))
        network(app, DeviceState.networkConnected)
    }

    /** The device's network: connected means an active network that passed the internet check. */
    fun network(context: Context, connected: Boolean) {
        DeviceState.networkConnected = connected
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (connected) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /** The extras the voice service puts on its intent for a directive with this payload. */
    fun directiveIntent(payload: String): Intent = DirectiveIntent.toIntent(Directive(payload))!!

    fun describe(): String {
        val active = DeviceState.activeProfiles[DeviceState.PROGRAM]
        return DeviceState.profiles.joinToString("\n", "profiles:\n") {
            "  ${it.id} \"${it.name}\" avatar=${it.avatarId}${if (it.isChild) " kid" else ""}${if (it.isDefault) " default" else ""}${if (it.id == active) " ACTIVE" else ""}"
        } + "\nactive profile: $active"
    }
}

/** A TV has no touch screen: the framework's default touch mode is off, as on a TV's system image. */
@Implements(Resources::class)
class TvResources : ShadowResources() {
    @RealObject
    private lateinit var real: Resources

    @Implementation
    fun getBoolean(id: Int): Boolean =
        if (id == touchModeId) false else reflector(Direct::class.java, real).getBoolean(id)

    @ForType(Resources::class)
    private interface Direct {
        @org.robolectric.util.reflector.Direct
        fun getBoolean(id: Int): Boolean
    }

    private companion object {
        val touchModeId = Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")
    }
}
