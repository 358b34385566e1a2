package com.amazon.ftv.profilepicker;

/**
 * Used to expose common strings defined within the Manifest so that
 * other source files within the project can reference them.
 */
public final class Manifest {

    /**
     * Permissions used by ProfilePicker.
     */
    public static final class permission {
        /**
         * Permission used by the application that wants to launch the PickerActivity.
         */
        public static final String LAUNCH = "com.amazon.profilepicker.permission.LAUNCH";

        /**
         * Permission needed to send the profile dismissed intent.
         */
        public static final String SEND_DISMISS_INTENT = "com.amazon.ftv.profilepicker.permission.SEND_DISMISS_INTENT";
    }
}
