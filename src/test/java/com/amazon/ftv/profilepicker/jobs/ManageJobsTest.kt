/*
 * Covers the edit form's remove, avatar and linked-app-profile buttons, with the form opened on a
 * chosen profile through edit. The tests check the picker's tiles and focus after a removal, the
 * avatar ids the chooser lists, the avatar saved on submit and the intent the linked-profile
 * button starts.
 */
package com.amazon.ftv.profilepicker.jobs

import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepickersharedlib.domain.Avatar
import devicestate.DeviceState
import host.Host
import host.TvResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 10, 11 and 13: remove a profile, choose an avatar, linked app profiles. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Host.SCREEN, shadows = [TvResources::class])
class ManageJobsTest {
    private val host = Host()

    /** Opens the edit form of the profile that many steps right of the active one. */
    private fun edit(right: Int) {
        host.steps("start .ui.PickerActivity s:source=launcher", "key DPAD_RIGHT $right", "key DPAD_DOWN", "key DPAD_CENTER")
    }

    /**
     * Gives the name on the focused tile; throws when nothing in the top window has focus.
     */
    private fun focusedName() = host.top!!.window.decorView.findFocus().findViewById<TextView>(R.id.profile_name).text.toString()

    /**
     * Gives the avatar ids in the chooser's grid, in the adapter's current list order.
     */
    private fun avatarGrid() = ((host.find("avatar_list") as RecyclerView).adapter as ListAdapter<*, *>).currentList.map { (it as Avatar).id }

    @Test
    fun removeProfile() {
        edit(1)
        // remove_btn is clicked twice before the profile is gone.
        host.steps("click remove_btn", "click remove_btn")
        assertEquals(listOf("Alex", "Mia", "Add profile"), host.shownNames())
        // With Sam gone, the focus goes to the active profile, Alex.
        assertEquals("Alex", focusedName())
        assertEquals(listOf("profile-alex", "profile-mia"), DeviceState.profiles.map { it.id })
    }

    @Test
    fun removalFocusesTheActiveProfileElseTheDefault() {
        edit(1)
        // Making Mia active before the removal moves the focus to her instead.
        DeviceState.activeProfiles[DeviceState.PROGRAM] = "profile-mia"
        host.steps("click remove_btn", "click remove_btn")
        assertEquals("Mia", focusedName())

        // edit(0) opens the form of the active profile, Mia. Once she is removed and no profile is
        // active, the form's result names the default, Alex.
        edit(0)
        // The form is held so its result can be read after it finishes.
        val manager = host.top!!
        DeviceState.activeProfiles.clear()
        host.steps("click remove_btn", "click remove_btn")
        assertEquals("profile-alex", shadowOf(manager).resultIntent.getStringExtra("profileId"))
    }

    @Test
    fun chooseAvatar() {
        edit(1)
        host.step("click profile_icon_btn")
        // Sam, an adult, is offered the non-kid avatars, and three steps right reach the fourth,
        // purple.
        assertEquals(listOf("avatar-blue", "avatar-green", "avatar-orange", "avatar-purple"), avatarGrid())
        host.steps("key DPAD_RIGHT 3", "key DPAD_CENTER")
        // Picking an avatar closes the chooser; the choice is saved only on submit.
        assertNull(host.find("avatar_list"))
        host.step("click submit_btn")
        assertEquals("avatar-purple", DeviceState.profiles.first { it.id == "profile-sam" }.avatarId)
    }

    @Test
    fun kidProfileChoosesFromKidAvatars() {
        edit(2)
        host.step("click profile_icon_btn")
        // Mia, a child, is offered the kid avatar set instead.
        assertEquals(listOf("avatar-fox", "avatar-owl", "avatar-rocket"), avatarGrid())
    }

    @Test
    fun linkedAppProfiles() {
        edit(1)
        host.step("click linked_app_profile_btn")
        val intent = host.started.last()
        // The button opens the linked app profiles settings for this profile's id.
        assertEquals("com.amazon.prism.android.service.vibgyor.SETTINGS", intent.action)
        assertEquals("profile-sam", intent.getStringExtra("profileId"))
    }

    @Test
    fun kidProfileHasNoLinkedAppProfiles() {
        edit(2)
        // A kid's form has no linked-profile button.
        assertNull(host.find("linked_app_profile_btn"))
    }
}
