package com.amazon.ftv.profilepickersharedlib.utils

/**
 * Custom Voiceview Extras specified in the voiceview specification.
 */
object VoiceViewUtils {
    /**
     * These keys are matched as exact strings, so their spelling must stay unchanged.
     */
    const val EXTRA_USAGE_HINT_REMOTE = "com.amazon.accessibility.usageHint.remote"
    const val ORIENTATION_TEXT = "com.amazon.accessibility.orientationText"
}
