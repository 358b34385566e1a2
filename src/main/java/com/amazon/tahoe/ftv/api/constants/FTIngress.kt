package com.amazon.tahoe.ftv.api.constants

/**
 * Where a Kids (Tahoe) flow is started from. Intents and provider calls send it by [name], and
 * the app passes it between screens as a Serializable extra.
 */
enum class FTIngress {
    UNKNOWN,
    PROFILE_PICKER
}
