/*
 * Tests the picker screen and profile switching. They cover what the launcher shows, how the
 * launch source is chosen, switching to an adult, a kid or by voice, the rollback when the Kids
 * app refuses, and the PIN that guards locked actions on a kid account. Each test steps Host, then
 * reads DeviceState's active profile, the intents Host saw started and the broadcasts Robolectric
 * recorded. The file also defines the helpers the other job tests share: stepping, reading focus,
 * dialog titles and shown texts, and putting the device on a kid account.
 */
package com.amazon.ftv.profilepicker.jobs

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.analytics.ScreenAnalytics
import com.amazon.ftv.profilepicker.ui.TransitionActivity
import com.amazon.ftv.profilepicker.ui.profile.ProfileGroup
import com.amazon.ftv.profilepickersharedlib.analytics.LaunchSource
import devicestate.DeviceState
import host.Host
import host.TvResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 1-5: the picker, switching (adult, kid, voice) and the PIN before locked actions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Host.SCREEN, shadows = [TvResources::class])
class PickerJobsTest {
    private val host = Host()
    /**
     * The active profile for DeviceState.PROGRAM, read afresh on each use.
     */
    private val active get() = DeviceState.activeProfiles[DeviceState.PROGRAM]
    /**
     * The actions of every broadcast the application has sent so far, from Robolectric's shadow.
     */
    private val broadcasts get() = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.map { it.action }

    @Test
    fun launcherShowsEveryProfileWithTheActiveOneFocused() {
        // From the launcher, the picker lists every profile and then the add tile, focuses the
        // active profile and records LAUNCHER as the source.
        host.step("start .ui.PickerActivity s:source=launcher")
        assertEquals(listOf("Alex", "Sam", "Mia", "Add profile"), host.texts("profile_name"))
        assertEquals("Alex", host.focusedProfile())
        assertEquals(listOf("Profile settings"), host.texts("profile_settings"))
        assertEquals(LaunchSource.LAUNCHER, ScreenAnalytics.appLaunchSource)
    }

    @Test
    fun withoutAnAccountHomeIsStartedAndThePickerFinishes() {
        // With no account on the device, the picker starts home and finishes, leaving nothing on
        // top.
        DeviceState.account = null
        host.step("start .ui.PickerActivity s:source=launcher")
        assertTrue(host.started.last().isHome())
        assertNull(host.top)
    }

    @Test
    fun actionWinsOverWakeUpSourceWhichWinsOverTheSourceExtra() {
        // The LAUNCH_AFTER_OOBE action beats both WAKE_UP_SOURCE and source=hud, giving OOBE.
        host.step("start .ui.PickerActivity s:source=hud i:WAKE_UP_SOURCE=1 action=com.amazon.tv.LAUNCH_AFTER_OOBE")
        assertEquals(LaunchSource.OOBE, ScreenAnalytics.appLaunchSource)
        // Without that action, WAKE_UP_SOURCE=3 beats source=hud, giving OTABOOT.
        host.step("start .ui.PickerActivity s:source=hud i:WAKE_UP_SOURCE=3")
        assertEquals(LaunchSource.OTABOOT, ScreenAnalytics.appLaunchSource)
        // With neither, the source extra decides, and settings gives SETTING.
        host.step("start .ui.PickerActivity s:source=settings")
        assertEquals(LaunchSource.SETTING, ScreenAnalytics.appLaunchSource)
    }

    @Test
    fun sixProfilesLeaveNoAddTile() {
        // Three copies of Sam, with ids profile-sam-0 to profile-sam-2 and names Sam 0 to Sam 2,
        // bring the household to six profiles.
        repeat(3) { DeviceState.profiles += DeviceState.profiles[1].run { DeviceState.Profile("$id-$it", "$name $it", avatarId, false, false, false, true, customAttributes, 0) } }
        host.step("start .ui.PickerActivity s:source=launcher")
        // At six profiles the add tile is not shown.
        assertEquals(listOf("Alex", "Sam", "Mia", "Sam 0", "Sam 1", "Sam 2"), host.texts("profile_name"))
    }

    @Test
    fun switchingWaitsForTheDismissBroadcastThenGoesHome() {
        host.step("start .ui.PickerActivity s:source=launcher")
        // Choosing Sam makes Sam active at once and sends the Kids app's USER_SWITCHED broadcast.
        host.step("key DPAD_RIGHT")
        host.step("key DPAD_CENTER")
        assertEquals("profile-sam", active)
        assertTrue("com.amazon.tahoe.ftv.action.USER_SWITCHED" in broadcasts)
        // After 2000 the transition screen is still up, waiting for the dismiss broadcast.
        host.step("advance 2000")
        assertEquals(TransitionActivity::class.java, host.top?.javaClass)
        // Once DISMISS_WELCOME_PROFILE_SCREEN arrives and time passes, home is started and the
        // picker is again the top activity.
        host.step("broadcast action=com.amazon.ftv.profilepicker.intent.action.DISMISS_WELCOME_PROFILE_SCREEN")
        host.step("advance 2000")
        assertTrue(host.started.last().isHome())
        assertEquals("PickerActivity", host.top?.javaClass?.simpleName)
    }

    @Test
    fun aSwitchPausedWhileWaitingForTheDismissBroadcastStillTimesOut() {
        host.step("start .ui.PickerActivity s:source=launcher")
        host.step("key DPAD_RIGHT")
        host.step("key DPAD_CENTER")
        // Another program's screen covers the transition for a while and then goes away.
        host.top!!.startActivity(Intent("com.example.SCREEN_SAVER"))
        host.settle()
        // When the other screen closes, the transition is back on top and still has no dismiss.
        host.step("result CANCELED SCREEN_SAVER")
        assertEquals(TransitionActivity::class.java, host.top?.javaClass)
        // The wait times out without the broadcast, and home is started within 10000.
        host.step("advance 10000")
        assertTrue(host.started.last().isHome())
    }

    @Test
    fun clickingTheActiveProfileGoesHomeAtOnce() {
        host.step("start .ui.PickerActivity s:source=launcher")
        // Center on the focused active profile goes home without a transition screen, and the
        // picker finishes.
        host.step("key DPAD_CENTER")
        assertTrue(host.started.last().isHome())
        assertTrue(host.started.none { it.component?.className == TransitionActivity::class.java.name })
        assertNull(host.top)
    }

    @Test
    fun switchingToAKidGoesThroughTheKidsApp() {
        host.step("start .ui.PickerActivity s:source=launcher")
        // Choosing the kid Mia makes her active, moves the current user to a child user and sends
        // the system USER_SWITCHED broadcast.
        host.step("key DPAD_RIGHT 2")
        host.step("key DPAD_CENTER")
        assertEquals("profile-mia", active)
        assertTrue(DeviceState.isChildUser(DeviceState.currentUserId))
        assertTrue("android.intent.action.USER_SWITCHED" in broadcasts)
        // The kid's switch is done without the dismiss broadcast: one arriving now changes nothing.
        host.step("broadcast action=com.amazon.ftv.profilepicker.intent.action.DISMISS_WELCOME_PROFILE_SCREEN")
        host.step("advance 2000")
        assertTrue(host.started.last().isHome())
        // There is exactly one home start, so the late dismiss broadcast does not start home a
        // second time.
        assertEquals(1, host.started.count { it.isHome() })
    }

    @Test
    fun aRefusedKidsSwitchRollsBackToThePreviousThenTheDefaultProfile() {
        // Registers RefusingKidsApp under the Kids app's switchuser authority, so every switch
        // through it is refused.
        Robolectric.buildContentProvider(RefusingKidsApp::class.java).create(ProviderInfo().apply { authority = "com.amazon.tahoe.ftv.switchuser" })
        DeviceState.activeProfiles[DeviceState.PROGRAM] = "profile-sam"
        // The transition is started straight at Mia while Sam is active.
        host.step("start .ui.TransitionActivity s:com.amazon.ftv.profilepicker.PROFILE_ID=profile-mia")
        // The refusal rolls the active profile back to Sam and shows the display error dialog.
        assertEquals("profile-sam", active)
        assertEquals(host.context.getString(R.string.profile_display_error_title), host.dialogTitle())
        host.step("click got_it_btn")
        // got_it_btn closes the dialog, and the transition finishes with nothing left on top.
        assertNull(host.top)

        // The previous profile is gone from the household: the default one is made active.
        DeviceState.activeProfiles[DeviceState.PROGRAM] = "profile-gone"
        host.step("start .ui.TransitionActivity s:com.amazon.ftv.profilepicker.PROFILE_ID=profile-mia")
        // When the previous profile is no longer in the household, the rollback falls back to the
        // default, Alex.
        assertEquals("profile-alex", active)
        assertEquals(host.context.getString(R.string.profile_display_error_title), host.dialogTitle())
    }

    @Test
    fun onAKidAccountAnAdultProfileAsksForThePinFirst() {
        useKidAccount()
        host.step("start .ui.PickerActivity s:source=launcher")
        // Mia is active, so LEFT reaches the adult Sam.
        host.step("key DPAD_LEFT")
        host.step("key DPAD_CENTER")
        assertEquals("com.amazon.tahoe.ftv.action.PIN_VIEW", host.started.last().action)
        // The switch waits for the PIN: Mia stays active until PIN_VIEW returns OK.
        assertEquals("profile-mia", active)
        host.step("result OK PIN_VIEW")
        assertEquals(TransitionActivity::class.java, host.top?.javaClass)
        assertEquals("profile-sam", active)
    }

    /** Codes 2 and 4 (the settings button) are in DeviceJobsTest. */
    @Test
    fun addAndEditPinRequestCodesReplayTheirActionOnlyOnOk() {
        useKidAccount()
        host.step("start .ui.PickerActivity s:source=launcher")
        // RIGHT from Mia reaches the add tile.
        host.step("key DPAD_RIGHT")
        host.step("key DPAD_CENTER")
        // A CANCELED PIN result does not open the adder, and the last started intent is still the
        // PIN view.
        host.step("result CANCELED PIN_VIEW")
        assertEquals("com.amazon.tahoe.ftv.action.PIN_VIEW", host.started.last().action)
        // The picker reloads as it resumes, which may give the focus back to the active profile.
        host.step("key DPAD_RIGHT 4")
        host.step("key DPAD_CENTER")
        // An OK result replays the add, and the adder opens.
        host.step("result OK PIN_VIEW")
        assertEquals("ProfileAdderActivity", host.top?.javaClass?.simpleName)
        // BACK leaves the adder before the edit case.
        host.step("key BACK")

        host.step("start .ui.PickerActivity s:source=launcher")
        // LEFT reaches Sam and DOWN reaches Sam's edit icon; after the PIN's OK the form opens in
        // EDIT mode for profile-sam.
        host.step("key DPAD_LEFT")
        host.step("key DPAD_DOWN")
        host.step("key DPAD_CENTER")
        host.step("result OK PIN_VIEW")
        assertEquals("profile-sam", host.top?.intent?.getStringExtra("com.amazon.ftv.profilepicker.PROFILE_ID"))
        assertEquals("EDIT", host.top?.intent?.getStringExtra("com.amazon.ftv.profilepicker.MODE"))
    }

    @Test
    fun voiceSwitchFetchesTheProfileThenSwitches() {
        // The voice directive names profile-sam in JSON. The transition fetches that profile,
        // shows Sam's name in its title and makes it active, then goes home after 2000.
        host.step("start .ui.TransitionActivity action=com.amazon.speech.Alexa.ProfileManager_SetCurrentProfile directive={\"profile\":{\"profileId\":\"profile-sam\"}}")
        assertEquals(listOf(host.context.getString(R.string.transition_title, "Sam")), host.texts("title"))
        assertEquals("profile-sam", active)
        host.step("advance 2000")
        assertTrue(host.started.last().isHome())
    }

    /**
     * A home start is ACTION_MAIN with CATEGORY_HOME.
     */
    private fun Intent.isHome() = action == Intent.ACTION_MAIN && hasCategory(Intent.CATEGORY_HOME)

    /** The Kids app refusing every user switch. */
    class RefusingKidsApp : ContentProvider() {
        // Every call answers data_switch_user=false, whatever the method; the other provider
        // methods do nothing and return empty results.
        override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply { putBoolean("data_switch_user", false) }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}

/** The device's account is the kid profile Mia's, as after a switch to her. */
internal fun useKidAccount() {
    val mia = DeviceState.profiles.first { it.isChild }
    DeviceState.activeProfiles[DeviceState.PROGRAM] = mia.id
    DeviceState.currentUserId = mia.userId
}

/**
 * Runs each line through step, in the given order.
 */
internal fun Host.steps(vararg lines: String) = lines.forEach(::step)

/** The profile focused once the entry animation has handed it the focus. */
internal fun Host.focusedProfile(): String? {
    // Advancing 1000 first lets the entry animation hand the focus over. The result is null when
    // the focus is not on a ProfileGroup.
    step("advance 1000")
    return (top?.window?.decorView?.findFocus() as? ProfileGroup)?.profileName?.text?.toString()
}

/**
 * Gives the text of the view named title, or null when none is found.
 */
internal fun Host.dialogTitle(): String? = (find("title") as TextView?)?.text?.toString()

/** The names on the picker's shown tiles. */
internal fun Host.shownNames() = (find("profileList") as RecyclerView).let { list ->
    (0 until list.childCount).map { list.getChildAt(it) }.filter { it.isShown }
        .map { it.findViewById<TextView>(R.id.profile_name).text.toString() }
}

/** The visible texts of the views with this id name, on the top activity and its dialogs. */
internal fun Host.texts(idName: String): List<String> {
    // An unknown id name resolves to 0, so only views with id 0 would match.
    val id = context.resources.getIdentifier(idName, "id", context.packageName)
    // Collects the view and its whole subtree depth first, parents before children, so the results
    // follow layout order.
    fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
    // Only shown views count, and the result is empty when there is no top activity. A matching
    // view that is not a TextView throws.
    return all(top?.window?.decorView ?: return emptyList()).filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }
}
