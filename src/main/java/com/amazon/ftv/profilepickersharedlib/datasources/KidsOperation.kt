package com.amazon.ftv.profilepickersharedlib.datasources

import android.content.Intent

/**
 * Interface to perform kids data
 */
interface KidsOperation {
    /**
     * Intents are only built here; the caller is responsible for starting them.
     */
    fun getPinActivityIntent(): Intent
    fun getKidsModeSettingIntent(): Intent
}
