/*
 * Drives the profile adder and the create and edit form through Host with key presses, clicks and
 * typed text. It then checks the shown texts, the top activity, the intents started and the
 * profiles kept in DeviceState. Most tests reach the adder from the picker through openAdder. The
 * others start ProfileManagerActivity directly with a MODE extra. A DeviceState change made before
 * a step is seen by that step, as serviceErrorsAreShown shows by lowering maxProfiles partway
 * through.
 */
package com.amazon.ftv.profilepicker.jobs

import com.amazon.ftv.profilepicker.R
import devicestate.DeviceState
import host.Host
import host.TvResources
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 6-9: adding, creating, importing and editing a profile. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Host.SCREEN, shadows = [TvResources::class])
class AddJobsTest {
    /**
     * JUnit builds a new instance of the class for each test, so each test gets its own Host.
     */
    private val host = Host()

    @Test
    fun addTileListsCreateAndOneImportRowPerSuggestion() {
        openAdder()
        // There is one import row per suggested profile, in suggestion order, under the create
        // row.
        assertEquals(listOf("Jordan", "Riley"), host.texts("name"))
        // Center on the first row, the create row, opens the form in CREATE mode, read from the
        // top activity's MODE extra.
        host.step("key DPAD_CENTER")
        assertEquals("CREATE", host.top?.intent?.getStringExtra("com.amazon.ftv.profilepicker.MODE"))
    }

    @Test
    fun disabledRowsExplainWhyInADialog() {
        DeviceState.suggestedProfiles[0].isPickable = false
        // The child leaves profiles as it joins the suggestions, so it is never in the household
        // and the suggestions at once.
        DeviceState.suggestedProfiles += DeviceState.profiles.first { it.isChild }.also { DeviceState.profiles -= it }
        DeviceState.kidsFeatureEnabled = false
        host.step("start .ui.ProfileAdderActivity")
        val titles = listOf(R.string.kid_profile_limit_error_title, R.string.foreign_actor_import_error_title, R.string.unable_import_kid_profile_title)
        for (title in titles) {
            // Each pass moves one row down, opens that row's dialog, checks its title and
            // dismisses it. Focus must come back to the same row for the next DOWN to reach the
            // next one, and the titles are expected in list order.
            host.step("key DPAD_DOWN")
            host.step("key DPAD_CENTER")
            assertEquals(host.context.getString(title), host.dialogTitle())
            host.step("click got_it_btn")
        }
        // The disabled rows only explain themselves; none of them leaves the adder.
        assertEquals("ProfileAdderActivity", host.top?.javaClass?.simpleName)
    }

    @Test
    fun withNoSuggestionsTheAddTileGoesStraightToCreate() {
        // With no suggestions, the add tile skips the adder and opens the form at once.
        DeviceState.suggestedProfiles.clear()
        openAdder()
        assertEquals("ProfileManagerActivity", host.top?.javaClass?.simpleName)
        host.step("type name Robin")
        // Once submitted, the new profile is the one the picker focuses.
        host.step("click submit_btn")
        assertEquals("Robin", host.focusedProfile())
    }

    @Test
    fun createdKidGoesThroughSetupChildAndThePickerFocusesIt() {
        openAdder()
        host.step("key DPAD_CENTER")
        // kid_switch_group turns the profile into a child, which makes a birth date required, as
        // the empty-birth-date test shows.
        host.step("click kid_switch_group")
        host.step("type name Leo")
        // The birth date is typed as epoch milliseconds and stored under dateOfBirth as JSON with
        // string year, month and day.
        host.step("type birth_date 1500033600000")
        host.step("click submit_btn")
        // The new profile is appended at the end of DeviceState.profiles.
        val leo = DeviceState.profiles.last()
        assertEquals("Leo", leo.name)
        assertEquals("{\"year\":\"2017\",\"month\":\"7\",\"day\":\"14\"}", leo.customAttributes["dateOfBirth"])
        val setup = host.started.last()
        // Creating a child starts the Kids app's SETUP_CHILD flow for the new id, with
        // setup_action CREATE, the FTAction name.
        assertEquals("com.amazon.tahoe.ftv.action.SETUP_CHILD", setup.action)
        assertEquals(leo.id, setup.getStringExtra("profile_id"))
        assertEquals("CREATE", setup.getStringExtra("setup_action"))
        // Only after SETUP_CHILD returns OK does the picker focus the new kid.
        host.step("result OK SETUP_CHILD")
        assertEquals("Leo", host.focusedProfile())
    }

    @Test
    fun emptyNameAndEmptyBirthDateAreRefusedOnTheForm() {
        host.step("start .ui.ProfileManagerActivity s:com.amazon.ftv.profilepicker.MODE=CREATE")
        // Submitting with no name shows exactly one error, the empty-name one.
        host.step("click submit_btn")
        assertEquals(listOf(host.context.getString(R.string.empty_name_error_message)), host.texts("error_msg"))
        host.step("click kid_switch_group")
        host.step("type name Leo")
        // With the kid switch on, a name alone is not enough, and the missing birth date is the
        // only error left.
        host.step("click submit_btn")
        assertEquals(listOf(host.context.getString(R.string.empty_birth_date_error_message)), host.texts("error_msg"))
        // Neither refused submit adds a profile, so the three sample profiles remain.
        assertEquals(3, DeviceState.profiles.size)
    }

    @Test
    fun serviceErrorsAreShown() {
        host.step("start .ui.ProfileManagerActivity s:com.amazon.ftv.profilepicker.MODE=CREATE")
        host.step("type name sam")
        host.step("click submit_btn")
        // Lowercase sam is refused as a duplicate of Sam, so the name check ignores case.
        assertEquals(listOf(host.context.getString(R.string.duplicate_profile_name_error_subtitle)), host.texts("error_msg"))
        // With the limit lowered to the current count, the next create fails with the household
        // limit, shown as a dialog rather than an inline error.
        DeviceState.maxProfiles = 3
        host.step("type name Robin")
        host.step("click submit_btn")
        assertEquals(host.context.getString(R.string.program_profile_limit_error_title), host.dialogTitle())
        assertEquals(3, DeviceState.profiles.size)
    }

    @Test
    fun importedProfileIsEnrolledAndFocused() {
        openAdder()
        host.step("key DPAD_DOWN")
        // DOWN reaches the first suggestion, Jordan, and submit_btn confirms the import.
        host.step("key DPAD_CENTER")
        host.step("click submit_btn")
        // An imported profile keeps its suggested id.
        assertEquals("profile-jordan", DeviceState.profiles.last().id)
        assertEquals("Jordan", host.focusedProfile())
    }

    @Test
    fun importedKidGoesThroughSetupChildAndTheAdderClosesWhenNoSuggestionIsLeft() {
        DeviceState.suggestedProfiles.clear()
        // The child is the only suggestion, so importing it leaves none behind.
        DeviceState.suggestedProfiles += DeviceState.profiles.first { it.isChild }.also { DeviceState.profiles -= it }
        openAdder()
        host.step("key DPAD_DOWN")
        host.step("key DPAD_CENTER")
        host.step("click submit_btn")
        assertEquals("profile-mia", DeviceState.profiles.last().id)
        // Importing a child also runs SETUP_CHILD, this time with setup_action IMPORT.
        assertEquals("IMPORT", host.started.last().getStringExtra("setup_action"))
        host.step("result OK SETUP_CHILD")
        // With no suggestion left, the adder has closed and the picker is on top.
        assertEquals("PickerActivity", host.top?.javaClass?.simpleName)
        assertEquals("Mia", host.focusedProfile())
    }

    /** The avatar's pick and save are in ManageJobsTest. */
    @Test
    fun editSavesNameAndBirthDate() {
        host.step("start .ui.PickerActivity s:source=launcher")
        // Two steps right from the active Alex reach Mia, DOWN moves to her edit icon, and center
        // opens her form.
        host.step("key DPAD_RIGHT 2")
        host.step("key DPAD_DOWN")
        host.step("key DPAD_CENTER")
        host.step("type name Mila")
        host.step("type birth_date 1500033600000")
        host.step("click submit_btn")
        // Editing changes the profile in place; the id stays profile-mia.
        val mia = DeviceState.profiles.first { it.id == "profile-mia" }
        assertEquals("Mila", mia.name)
        assertEquals("{\"year\":\"2017\",\"month\":\"7\",\"day\":\"14\"}", mia.customAttributes["dateOfBirth"])
        // The new name is shown in the same tile, between Sam and the add tile.
        assertEquals(listOf("Alex", "Sam", "Mila", "Add profile"), host.texts("profile_name"))
    }

    /**
     * Three steps right from the active first profile land on the fourth tile, the add tile that
     * follows the three sample profiles.
     */
    private fun openAdder() {
        host.step("start .ui.PickerActivity s:source=launcher")
        host.step("key DPAD_RIGHT 3")
        host.step("key DPAD_CENTER")
    }
}
