/*
 * Sends appear and disappear analytics events for the add-profile screen through the Ceviche
 * tracker. Both events use one property builder, so they always carry the same fields. The launch
 * source in those fields is read from the process-wide value kept by the base class.
 */
package com.amazon.ftv.profilepicker.analytics

import android.util.Log
import com.amazon.ceviche.Ceviche
import com.amazon.ceviche.EventProps
import com.amazon.ftv.profilepickersharedlib.analytics.AnalyticsKeys.*

/**
 * Encapsulates analytics events for Adder Screen Appear and Disappear
 */
class ProfileAdderScreenAnalytics(private val ceviche: Ceviche) : ScreenAnalytics(ceviche) {

    fun trackAppear(id: String, numOfSuggestedProfiles: Int, numOfChildProfiles: Int) {
        Log.d(TAG, "trackAppear: screen=$SCREEN_NAME")
        val props = createProps(id, numOfSuggestedProfiles, numOfChildProfiles)
        ceviche.trackAppear(props)
    }

    fun trackDisappear(id: String, numOfSuggestedProfiles: Int, numOfChildProfiles: Int) {
        Log.d(TAG, "trackDisappear: screen=$SCREEN_NAME")
        val props = createProps(id, numOfSuggestedProfiles, numOfChildProfiles)
        ceviche.trackDisappear(props)
    }

    // Both public calls use this builder. The suggested-profile count goes under the generic
    // profile-count key and the child count under the kid-profile key.
    private fun createProps(
        id: String,
        numOfSuggestedProfiles: Int,
        numOfChildProfiles: Int
    ): EventProps {
        return EventProps().apply {
            put(PROPS_KEY_ID.value, id)
            put(PROPS_KEY_NAME.value, PROFILE_SCREEN_NAME)
            put(PROPS_KEY_SCREENID.value, SCREEN_NAME)
            put(PROPS_KEY_NUMPROFILES.value, numOfSuggestedProfiles)
            put(PROPS_KEY_NUMKIDPROFILES.value, numOfChildProfiles)
            put(PROPS_KEY_LAUNCHSOURCE.value, appLaunchSource.value)
        }
    }

    // Supplies the log tag the base class uses.
    override val tag: String
        get() = TAG

    companion object {
        private val TAG = ProfileAdderScreenAnalytics::class.java.simpleName
        private const val SCREEN_NAME = "AddProfileScreen"
        private const val PROFILE_SCREEN_NAME = "ProfileScreen"
    }
}
