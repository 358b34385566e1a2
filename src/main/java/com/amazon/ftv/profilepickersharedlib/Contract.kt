/*
 * Collects string and integer constants shared between the profile picker and its callers:
 * activity class and package names, intent extra keys grouped by screen, request codes, and a data
 * class of Manager view flags. Nothing here has behavior beyond holding values.
 */
package com.amazon.ftv.profilepickersharedlib

object Contract {
    const val SETUP_PROFILE_RESULT_PROFILE_ID = "profileId"
    const val CLASSNAME_PROFILEPICKER_ADDER_ACTIVITY = "com.amazon.ftv.profilepicker.ui.ProfileAdderActivity"
    const val CLASSNAME_PROFILEPICKER_MANAGER_ACTIVITY = "com.amazon.ftv.profilepicker.ui.ProfileManagerActivity"
    const val CLASSNAME_PROFILEPICKER_TRANSITION_ACTIVITY =
        "com.amazon.ftv.profilepicker.ui.TransitionActivity"
    const val PACKAGE_PROFILEPICKER = "com.amazon.ftv.profilepicker"
    const val PROFILE_SETTINGS_ACTION = "com.amazon.device.settings.action.MY_ACCOUNT"

    /**
     * Each launch purpose gets its own value so a result handler can tell which request came back;
     * a new code must not reuse 0 through 7.
     */
    object RequestCode {
        const val PIN_FOR_SWITCH = 0
        const val PIN_FOR_ADD = 1
        const val PIN_FOR_SETTING = 2
        const val PIN_FOR_EDIT = 3
        const val PIN_FOR_DEVICE_SETTING = 4
        const val SETUP_PROFILE = 5
        const val START_TRANSITION = 6
        const val KID_SETUP = 7
    }

    object Transition {
        const val AVATAR_URI = "com.amazon.ftv.profilepicker.AVATAR_URI"
        const val PROFILE_NAME = "com.amazon.ftv.profilepicker.PROFILE_NAME"
        const val PROFILE_ID = "com.amazon.ftv.profilepicker.PROFILE_ID"
        const val PROFILE_CID = "com.amazon.ftv.profilepicker.PROFILE_CID"
        const val IS_KID = "com.amazon.ftv.profilepicker.IS_KID"
        const val INGRESS = "com.amazon.ftv.profilepicker.INGRESS"
        const val SHOULD_WAIT_FOR_DISMISS_EVENT =
            "com.amazon.ftv.profilepicker.SHOULD_WAIT_FOR_DISMISS_EVENT"

    }

    object Manager {
        /**
         * Every display flag defaults to true and displayChildOnly to false, so
         * ViewConfiguration() turns all options on without the child-only restriction; being a
         * data class, copy can change single flags.
         */
        data class ViewConfiguration(
            val displaySettings: Boolean = true,
            val displayHeading: Boolean = true,
            val displayEdit: Boolean = true,
            val displayAdd: Boolean = true,
            val displayChildOnly: Boolean = false
        )

        /**
         * Holds the same string as Transition.PROFILE_ID, so an extra written under one key is
         * read by the other.
         */
        const val PROFILE_ID = "com.amazon.ftv.profilepicker.PROFILE_ID"
        const val PROFILE = "com.amazon.ftv.profilepicker.PROFILE"

        /**
         * Intent key for the mode, one of [ModeValues].
         */
        const val MODE = "com.amazon.ftv.profilepicker.MODE"
        /**
         * Differs from Transition.IS_KID, which ends in IS_KID, so the two constants name separate
         * extras and are not interchangeable.
         */
        const val IS_KID = "com.amazon.ftv.profilepicker.IS_KID_PROFILE"
        // Intent key for the launch source
        const val LAUNCH_SOURCE = "com.amazon.ftv.profilepicker.LAUNCH_SOURCE"
        const val FOR_KID_ONLY = "com.amazon.ftv.profilepicker.FOR_KID_ONLY"

        object ModeValues {
            const val CREATE = "CREATE"
            const val EDIT = "EDIT"
            const val IMPORT = "IMPORT"
        }
    }

    object CSM {
        const val ALEXA_PROFILE = "profile"
        /**
         * Same literal as SETUP_PROFILE_RESULT_PROFILE_ID, so both name the same key.
         */
        const val ALEXA_PROFILE_ID = "profileId"
    }
}
