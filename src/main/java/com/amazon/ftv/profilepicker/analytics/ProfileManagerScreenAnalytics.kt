/*
 * Sends analytics for the new, edit and import profile screens: appear and disappear events for
 * each screen, plus focus, appear and click events on options within it. Screen events take their
 * screen id from the ScreenName enum. Option events reuse the base class's option property
 * builder. Both kinds carry the shared launch source current at the moment of the call.
 */
package com.amazon.ftv.profilepicker.analytics

import android.util.Log
import com.amazon.ceviche.Ceviche
import com.amazon.ceviche.EventProps
import com.amazon.ftv.profilepickersharedlib.analytics.AnalyticsKeys.*
import com.amazon.ftv.profilepickersharedlib.analytics.OptionName

/**
 * Encapsulates analytics events for appear, disappear, focus and click
 * for the new, edit and import profile screens
 */
class ProfileManagerScreenAnalytics(private val ceviche: Ceviche) : ScreenAnalytics(ceviche) {
    /**
     * Each value is the text written under the screen id key.
     */
    enum class ScreenName(val value: String) {
        NEW_PROFILE_SCREEN("NewProfileScreen"),
        EDIT_PROFILE_SCREEN("EditProfileScreen"),
        IMPORT_PROFILE_SCREEN("ImportProfileScreen")
    }

    fun trackAppear(uuid: String, screenName: ScreenName) {
        Log.d(TAG, "trackAppear: screen=${screenName}")
        val props = createPropsForScreenEvent(uuid, screenName)
        ceviche.trackAppear(props)
    }

    fun trackDisappear(uuid: String, screenName: ScreenName) {
        Log.d(TAG, "trackDisappear: screen=${screenName}")
        val props = createPropsForScreenEvent(uuid, screenName)
        ceviche.trackDisappear(props)
    }

    /**
     * Unlike the picker and adder screens, no profile counts are added here.
     */
    private fun createPropsForScreenEvent(id: String, screenName: ScreenName): EventProps {
        return EventProps().apply {
            put(PROPS_KEY_ID.value, id)
            put(PROPS_KEY_NAME.value, PROFILE_SCREEN_NAME)
            put(PROPS_KEY_SCREENID.value, screenName.value)
            put(PROPS_KEY_LAUNCHSOURCE.value, appLaunchSource.value)
        }
    }

    override val tag: String
        get() = TAG


    /**
     * Sent as a click. The position is fixed at -1, so the position key is left out. The kid and
     * shared-profile flags are always written because non-null Booleans are passed.
     */
    fun trackProfileOption(
        uuid: String,
        optionName: OptionName,
        isKid: Boolean,
        isForeign: Boolean,
        parentUuid: String
    ) {
        Log.d(TAG, "trackProfileOption on ProfileManager screen: optionName=${optionName.value}")
        val props = createPropsForOptionEvent(uuid, optionName, parentUuid, DEFAULT_POSITION, isKid, isForeign)
        ceviche.trackClick(props)
    }

    fun trackFocus(uuid: String, optionName: OptionName, parentUuid: String, position: Int) {
        Log.d(TAG, "trackFocus on Manager Screen: target=${optionName.value}")
        val props = createPropsForOptionEvent(uuid, optionName, parentUuid, position)
        ceviche.trackFocus(props)
    }

    /**
     * Option appear that, unlike trackOptionAppear, never checks or changes the launch source.
     */
    fun trackAppear(uuid: String, optionName: OptionName, parentUuid: String, position: Int) {
        Log.d(TAG, "trackFocus on Manager Screen: target=${optionName.value}")
        val props = createPropsForOptionEvent(uuid, optionName, parentUuid, position)
        ceviche.trackAppear(props)
    }

    fun trackClick(uuid: String, optionName: OptionName, parentUuid: String, position: Int) {
        Log.d(TAG, "trackclick on Manager Screen: target=${optionName.value}")
        val props = createPropsForOptionEvent(uuid, optionName, parentUuid, position)
        ceviche.trackClick(props)
    }

    companion object {
        private val TAG = ProfileManagerScreenAnalytics::class.java.simpleName
        private const val PROFILE_SCREEN_NAME = "ProfileScreen"
        private const val PROFILE_OPTION_NAME = "ProfileOption"
        /**
         * Any negative position, such as this one, makes the option builder omit the position key.
         */
        const val DEFAULT_POSITION = -1
    }
}
