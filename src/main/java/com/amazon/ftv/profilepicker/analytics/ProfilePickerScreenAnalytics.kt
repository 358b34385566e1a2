/*
 * Sends analytics for the profile picker screen: appear and disappear events carrying the enrolled
 * and kid profile counts, and focus and click events on individual options. Screen and option
 * events build their properties separately. Both attach the launch source held in the base class,
 * so the source last recorded there is reported here too.
 */
package com.amazon.ftv.profilepicker.analytics

import android.util.Log
import com.amazon.ceviche.Ceviche
import com.amazon.ceviche.EventProps
import com.amazon.ftv.profilepickersharedlib.analytics.AnalyticsKeys.*
import com.amazon.ftv.profilepickersharedlib.analytics.OptionName

/**
 * Encapsulates analytics events for ProfilePickerScreen appear, disappear, focus and click
 */
class ProfilePickerScreenAnalytics(private val ceviche: Ceviche) : ScreenAnalytics(ceviche) {

    fun trackAppear(id: String, numOfEnrolledProfiles: Int, numOfKidProfiles: Int) {
        Log.d(TAG, "trackAppear: screen=$SCREEN_NAME")
        val props = createPropsForScreenEvent(id, numOfEnrolledProfiles, numOfKidProfiles)
        ceviche.trackAppear(props)
    }

    fun trackDisappear(id: String, numOfEnrolledProfiles: Int, numOfKidProfiles: Int) {
        Log.d(TAG, "trackDisappear: screen=$SCREEN_NAME")
        val props = createPropsForScreenEvent(id, numOfEnrolledProfiles, numOfKidProfiles)
        ceviche.trackDisappear(props)
    }

    /**
     * Counts are passed through as given; for example, 3 enrolled and 1 kid profile put 3 under
     * the profile-count key and 1 under the kid-profile key.
     */
    private fun createPropsForScreenEvent(
        id: String,
        numOfEnrolledProfiles: Int,
        numOfKidProfiles: Int
    ): EventProps {
        return EventProps().apply {
            put(PROPS_KEY_ID.value, id)
            put(PROPS_KEY_NAME.value, PROFILE_SCREEN_NAME)
            put(PROPS_KEY_SCREENID.value, SCREEN_NAME)
            put(PROPS_KEY_NUMPROFILES.value, numOfEnrolledProfiles)
            put(PROPS_KEY_NUMKIDPROFILES.value, numOfKidProfiles)
            put(PROPS_KEY_LAUNCHSOURCE.value, appLaunchSource.value)
        }
    }

    override val tag: String
        get() = TAG

    /**
     * A negative position, such as DEFAULT_POSITION, leaves the position out of the event.
     */
    fun trackFocus(id: String, optionName: OptionName, parent: String, position: Int) {
        Log.d(TAG, "trackFocus on Picker Screen: target=${optionName.value}")
        val props = createPropsForOptionEvent(id, optionName, parent, position)
        ceviche.trackFocus(props)
    }

    /**
     * Same properties as a focus event, reported through the click tracker.
     */
    fun trackClick(id: String, optionName: OptionName, parent: String, position: Int) {
        Log.d(TAG, "trackclick on Picker Screen: target=${optionName.value}")
        val props = createPropsForOptionEvent(id, optionName, parent, position)
        ceviche.trackClick(props)
    }

    companion object {
        private val TAG = ProfilePickerScreenAnalytics::class.java.simpleName
        private const val SCREEN_NAME = "ProfilePickerScreen"
        private const val PROFILE_SCREEN_NAME = "ProfileScreen"
        const val DEFAULT_POSITION = -1
    }
}
