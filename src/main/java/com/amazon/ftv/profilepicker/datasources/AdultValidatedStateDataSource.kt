/*
 * Reads the adult validated flag from the AmazonProfileManager passed in at construction, logs it
 * at info level and returns it unchanged. Nothing is cached, so every call asks the manager again.
 */
package com.amazon.ftv.profilepicker.datasources

import android.util.Log
import com.amazon.android.amazonprofile.AmazonProfileManager
import com.amazon.ftv.profilepickersharedlib.utils.safeTag

/** Provides the adult validated state via AmazonProfileManager API */
class AdultValidatedStateDataSource(private val amazonProfileManager: AmazonProfileManager) {
    fun getAdultValidatedState(): Boolean {
        val adultValidatedState = amazonProfileManager.adultValidatedState
        Log.i(TAG, "Getting adultValidatedState: [$adultValidatedState]")
        return adultValidatedState
    }

    companion object {
        private val TAG = AdultValidatedStateDataSource::class.java.simpleName.safeTag()
    }
}
