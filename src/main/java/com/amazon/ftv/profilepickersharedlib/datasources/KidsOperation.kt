package com.amazon.ftv.profilepickersharedlib.datasources

import android.content.Intent

/**
 * Interface to perform kids data
 */
interface KidsOperation {
    /**
     * Intents are only built here; the caller is responsible for starting them.
     */
    val pinActivityIntent: Intent
    val kidsModeSettingIntent: Intent
}
