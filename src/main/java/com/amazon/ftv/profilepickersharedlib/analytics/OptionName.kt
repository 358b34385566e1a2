/*
 * Names the user choices and button presses reported in analytics, with value holding the string
 * sent; constants cover creating, editing, importing and unenrolling profiles, their
 * cancellations, and launches.
 */
package com.amazon.ftv.profilepickersharedlib.analytics

enum class OptionName(val value: String) {
    CREATE("NewProfile"),
    UNENROLL("UnenrollProfile"),
    IMPORT("ImportProfile"),
    EDIT("EditProfile"),
    CANCEL_CREATE_PROFILE("CancelNewProfile"),
    CANCEL_EDIT_PROFILE("CancelEditProfile"),
    CANCEL_IMPORT_PROFILE("CancelImportProfile"),
    PROFILE_ICON("ProfileIcon"),
    ADD_PROFILE_BUTTON("AddProfileButton"),
    EDIT_PROFILE_BUTTON("EditProfileButton"),
    PROFILE_SETTINGS_BUTTON("ProfileSettingsButton"),
    LAUNCH("ProfilePickerLaunch"),
    LINKED_APP_PROFILES_BUTTON("LinkedAppProfilesButton")
}
