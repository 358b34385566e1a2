/*
 * Base for the screen analytics classes: builds the property set for option events and keeps one
 * launch source shared by every subclass instance. Every event built here or in a subclass reports
 * that source. A call to trackOptionAppear with a source updates it, so events sent after that
 * call report the new source.
 */
package com.amazon.ftv.profilepicker.analytics

import android.util.Log
import com.amazon.ceviche.Ceviche
import com.amazon.ceviche.EventProps
import com.amazon.ftv.profilepickersharedlib.analytics.AnalyticsKeys.*
import com.amazon.ftv.profilepickersharedlib.analytics.LaunchSource
import com.amazon.ftv.profilepickersharedlib.analytics.OptionName

/**
 * Analytics superclass that the profile picker, profile manager
 * and profile adder screen analytics inherit from
 */
abstract class ScreenAnalytics(private val ceviche: Ceviche) {

    fun trackOptionAppear(
        id: String,
        optionName: OptionName,
        parent: String?,
        position: Int,
        source: LaunchSource? = null
    ) {
        // With no source the stored value is kept. PROFILEPICKER ends the call with no event and
        // no update.
        if (source != null) {
            // An appear coming from the profile picker itself is not tracked
            if (source==LaunchSource.PROFILEPICKER) return
            appLaunchSource = source
        }
        Log.d(tag, "trackOptionAppear on ${this.javaClass.simpleName}: target=${optionName.value}")
        val props = createPropsForOptionEvent(id, optionName, parent, position)
        ceviche.trackAppear(props)
    }


    /**
     * Optional fields are added only when given: a null kid flag, shared flag or parent is
     * skipped, and so is a negative position. For example, position 0 is written but -1 is not.
     */
    protected fun createPropsForOptionEvent(
        id: String, optionName: OptionName, parent: String?, position: Int,
        isKid: Boolean? = null,
        isForeignActor: Boolean? = null
    ): EventProps {

        return EventProps().apply {
            put(PROPS_KEY_ID.value, id)
            put(PROPS_KEY_NAME.value, PROFILE_OPTION_NAME)
            put(PROPS_KEY_OPTIONNAME.value, optionName.value)
            isKid?.let {
                put(PROPS_KEY_ISKIDPROFILE.value, it)
            }
            isForeignActor?.let {
                put(PROPS_KEY_ISSHAREDPROFILE.value, it)
            }
            if (parent != null) {
                put(PROPS_KEY_PARENT.value, parent)
            }
            if (position >= 0) {
                put(PROPS_KEY_POSITION.value, position)
            }
            put(PROPS_KEY_LAUNCHSOURCE.value, appLaunchSource.value)
        }
    }

    abstract val tag: String

    companion object {
        const val DEFAULT_POSITION = -1
        var appLaunchSource: LaunchSource = LaunchSource.UNKNOWN
        private const val PROFILE_OPTION_NAME = "ProfileOption"
    }
}
