/*
 * Checks how the app reacts to the device around it: the settings button, a lost network, the Kids
 * feature turned off, profiles removed while shown, the partner button broadcast, the device
 * experience and token and service errors. Each test changes DeviceState, either directly or
 * through Host's device and network steps. It then steps the app and checks texts by view id,
 * started intents, posted notifications or the exit code. The @After reset returns DeviceState to
 * the sample device after every test.
 */
package com.amazon.ftv.profilepicker.jobs

import android.app.Notification
import android.app.NotificationManager
import android.widget.TextView
import com.amazon.ftv.profilepicker.R
import devicestate.DeviceState
import host.Host
import host.TvResources
import images.ImageService
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 12 and 14-18: settings button, offline and disabled, live refresh, partner button, Dozer devices, service errors. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Host.SCREEN, shadows = [TvResources::class])
class DeviceJobsTest {
    private val host = Host()

    /** The next test's app starts on the sample device, not on this test's (e.g. a Dozer device's). */
    @After
    fun sampleDevice() = DeviceState.reset()

    /**
     * Throws when no view has this id name or the view found is not a TextView.
     */
    private fun text(id: String) = (host.find(id) as TextView).text.toString()

    private fun string(id: Int) = host.context.getString(id)

    /**
     * Every notification the app has posted, read from Robolectric's shadow of the
     * NotificationManager.
     */
    private fun notifications() = shadowOf(host.context.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun settingsButton() {
        // Two DOWN presses reach the settings button below the tiles; on an adult account it opens
        // the device's account settings with no PIN.
        host.steps("start .ui.PickerActivity s:source=launcher", "key DPAD_DOWN 2", "key DPAD_CENTER")
        assertEquals("com.amazon.device.settings.action.MY_ACCOUNT", host.started.last().action)
    }

    @Test
    fun lockedSettingsAskForThePinThenOpenTheAccountsSettings() {
        useKidAccount()
        host.steps("start .ui.PickerActivity s:source=launcher", "key DPAD_DOWN 2", "key DPAD_CENTER")
        // On a kid account the button is labelled as the Kids settings and asks for the PIN first;
        // an OK then opens FTSettingsIntent's action.
        assertEquals(string(R.string.freetime_settings), text("profile_settings"))
        assertEquals("com.amazon.tahoe.ftv.action.PIN_VIEW", host.started.last().action)
        host.step("result OK PIN_VIEW")
        assertEquals("com.amazon.tahoe.ftv.action.SETTINGS", host.started.last().action)

        // An adult account, woken without adult validation: restricted.
        DeviceState.currentUserId = 0
        DeviceState.adultValidated = false
        host.steps("start .ui.PickerActivity i:WAKE_UP_SOURCE=1", "key DPAD_DOWN 2", "key DPAD_CENTER")
        assertEquals("com.amazon.tahoe.ftv.action.PIN_VIEW", host.started.last().action)
        // The PIN still comes first, but on the adult account its OK leads to the device's account
        // settings.
        host.step("result OK PIN_VIEW")
        assertEquals("com.amazon.device.settings.action.MY_ACCOUNT", host.started.last().action)
    }

    @Test
    fun offlineAndDisabledKid() {
        // While offline, the add tile stops at the network error dialog and starts no intent.
        host.steps("start .ui.PickerActivity s:source=launcher", "network off", "key DPAD_RIGHT 3", "key DPAD_CENTER")
        assertEquals(string(R.string.network_error_title), text("title"))
        assertEquals(0, host.started.size)

        // got_it_btn closes the dialog. With the network back but the Kids feature off, choosing
        // Mia shows unable_select_child, and Alex stays active.
        host.steps("click got_it_btn", "network on", "device kidsFeatureEnabled=false", "start .ui.PickerActivity s:source=launcher",
            "key DPAD_RIGHT 2", "key DPAD_CENTER")
        assertEquals(string(R.string.unable_select_child_title), text("title"))
        assertEquals("profile-alex", DeviceState.activeProfiles[DeviceState.PROGRAM])
    }

    @Test
    fun editIconOfflineAndOnADisabledKid() {
        // While offline, the active profile's edit icon also stops at the network error.
        host.steps("start .ui.PickerActivity s:source=launcher", "network off", "key DPAD_DOWN", "key DPAD_CENTER")
        assertEquals(string(R.string.network_error_title), text("title"))

        host.steps("click got_it_btn", "network on", "device kidsFeatureEnabled=false", "start .ui.PickerActivity s:source=launcher",
            "key DPAD_RIGHT 2", "key DPAD_DOWN", "key DPAD_CENTER")
        assertEquals(string(R.string.unable_select_child_title), text("title"))
        // The disabled kid's edit form is never started, because no started intent names
        // ProfileManagerActivity.
        assertTrue(host.started.none { it.component?.className?.endsWith("ProfileManagerActivity") == true })
    }

    @Test
    fun liveRefresh() {
        val removed = "broadcast action=com.amazon.prism.ACTION_PROFILE_REMOVED data=content://prism.amazon.com/PCA_FIRE_TV"
        // Each removal is followed by ACTION_PROFILE_REMOVED for this data URI; the screen is
        // checked only after both.
        host.steps("start .ui.PickerActivity s:source=launcher", "removed profile-sam", removed)
        // shownNames counts only tiles on screen, so Sam must be gone from view and not just from
        // the data.
        assertEquals(listOf("Alex", "Mia", "Add profile"), host.shownNames())

        // With Sam gone, two steps right reach the add tile. Removing Jordan while the adder is
        // open leaves Riley as the row found by name.
        host.steps("key DPAD_RIGHT 2", "key DPAD_CENTER", "removed profile-jordan", removed)
        assertEquals("Riley", text("name"))
    }

    private fun partnerButton(): Notification? {
        host.step("broadcast .receiver.PartnerButtonReceiver")
        // Time is advanced in steps of 100 until a notification appears, up to 50 steps or 5000 in
        // all. The first notification is returned, or null.
        repeat(50) { if (notifications().isEmpty()) host.step("advance 100") }
        return notifications().firstOrNull()
    }

    @Test
    fun partnerButtonNotification() {
        // With Sam active, the notification text names Sam and the notification carries a large
        // icon.
        DeviceState.activeProfiles[DeviceState.PROGRAM] = "profile-sam"
        val notification = partnerButton()!!
        assertEquals(host.context.getString(R.string.partner_button_notification_text, "Sam"),
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(notification.getLargeIcon() != null)
    }

    @Test
    fun partnerButtonNotifiesWithoutAnIconWhenTheAvatarFailsToLoad() {
        // This avatar's URL points at a file the image service cannot load, and it is given to the
        // active profile, Alex.
        DeviceState.avatars += DeviceState.Avatar("avatar-gone", ImageService.url(File("gone.png")), "Colors", "FIRETV")
        DeviceState.profiles.first { it.id == "profile-alex" }.avatarId = "avatar-gone"
        // A failed avatar load still posts the notification, only without a large icon.
        assertNull(partnerButton()!!.getLargeIcon())
    }

    @Test
    fun partnerButtonWithOneProfileNotifiesNothing() {
        // With Alex alone there is no one to switch to, and after ten steps of 100 nothing has
        // been posted.
        DeviceState.profiles.removeIf { it.id != "profile-alex" }
        host.step("broadcast .receiver.PartnerButtonReceiver")
        repeat(10) { host.step("advance 100") }
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun dozerDeviceExits() {
        // On a DOZER experience device, the process step ends the app with exit code 0.
        host.steps("device experience=DOZER", "process")
        assertEquals(0, host.exited)
    }

    @Test
    fun unsupportedExperienceKeepsRunning() {
        host.steps("device experience=UNKNOWN", "process")
        // exited stays null, so an unknown experience does not end the app.
        assertNull(host.exited)
    }

    @Test
    fun tokenRefreshAndServiceErrors() {
        // An expired token does not block the picker: the full list loads and tokenExpired is
        // cleared.
        host.steps("device tokenExpired=true", "start .ui.PickerActivity s:source=launcher")
        assertEquals(listOf("Alex", "Sam", "Mia", "Add profile"), host.shownNames())
        assertFalse(DeviceState.tokenExpired)

        // With the limit at three, importing Jordan fails with the household limit dialog, and its
        // subtitle ends with the service's error code.
        host.steps("device maxProfiles=3", "key DPAD_RIGHT 3", "key DPAD_CENTER", "key DPAD_DOWN", "key DPAD_CENTER", "click submit_btn")
        assertEquals(string(R.string.program_profile_limit_error_title), text("title"))
        assertTrue(text("subtitle").endsWith("(Code: P-21403)"))
        // A failed import leaves Jordan among the suggestions.
        assertTrue(DeviceState.suggestedProfiles.any { it.id == "profile-jordan" })
    }
}
