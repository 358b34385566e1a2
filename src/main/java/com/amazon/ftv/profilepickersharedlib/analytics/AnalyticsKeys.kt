/*
 * Names the property keys attached to analytics events; each constant carries its event string in
 * value, so callers emit value rather than the enum name.
 */
package com.amazon.ftv.profilepickersharedlib.analytics

enum class AnalyticsKeys(val value: String) {
    PROPS_KEY_ID("id"),
    PROPS_KEY_NAME("name"),
    PROPS_KEY_OPTIONNAME("optionName"),
    PROPS_KEY_ISKIDPROFILE("isKidProfile"),
    PROPS_KEY_ISSHAREDPROFILE("isSharedProfile"),
    PROPS_KEY_PARENT("parent"),
    PROPS_KEY_SCREENID("screenId"),
    PROPS_KEY_NUMPROFILES("numProfiles"),
    PROPS_KEY_NUMKIDPROFILES("numKidProfiles"),
    PROPS_KEY_POSITION("position"),
    PROPS_KEY_LAUNCHSOURCE("launchSource")
}
