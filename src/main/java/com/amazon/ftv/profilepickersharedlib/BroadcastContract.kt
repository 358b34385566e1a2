package com.amazon.ftv.profilepickersharedlib

object  BroadcastContract {
    // Profile event actions and categories.
    const val ACTION_PROFILE_ENROLLED = "com.amazon.prism.ACTION_PROFILE_ENROLLED"
    const val ACTION_PROFILE_REMOVED = "com.amazon.prism.ACTION_PROFILE_REMOVED"
    const val ACTION_PROFILE_UPDATED = "com.amazon.prism.ACTION_PROFILE_UPDATED"
    const val ACTION_PROFILE_UNENROLLED = "com.amazon.prism.ACTION_PROFILE_UNENROLLED"
    /**
     * Local and remote categories separate events raised on this device from ones raised
     * elsewhere.
     */
    const val PROFILE_LOCAL_EVENT_CATEGORY = "com.amazon.prism.LOCAL_EVENTS"
    const val PROFILE_REMOTE_EVENT_CATEGORY = "com.amazon.prism.REMOTE_EVENTS"

    // Alexa profile switch action.
    const val ALEXA_ACTION_PROFILE_SWITCH = "com.amazon.speech.Alexa.ProfileManager_SetCurrentProfile"

    // Kid PIN status broadcast and its extra key.
    const val ACTION_KID_PIN_STATUS = "com.amazon.tahoe.ftv.broadcast.PIN_STATUS_UPDATED"
    /**
     * Extra key read from the ACTION_KID_PIN_STATUS broadcast.
     */
    const val DATA_KID_PIN_STATUS = "PIN_STATUS"

    // Kid feature enabled broadcast and its extra key.
    const val ACTION_KID_FEATURE_ENABLED = "com.amazon.tahoe.ftv.broadcast.FEATURE_ENABLED_UPDATED"
    /**
     * Extra key read from the ACTION_KID_FEATURE_ENABLED broadcast.
     */
    const val DATA_KID_FEATURE_ENABLED = "FEATURE_ENABLED"

    // Parameters for content provider event
    const val PROFILE_EVENT_DATA_SCHEME = "content"
    /**
     * Scheme, authority and path combine into one content URI for profile event data.
     */
    const val PROFILE_EVENT_DATA_AUTHORITY = "prism.amazon.com"
    const val PROFILE_EVENT_DATA_PATH = "/PCA_FIRE_TV"
}
