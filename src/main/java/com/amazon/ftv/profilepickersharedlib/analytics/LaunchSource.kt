package com.amazon.ftv.profilepickersharedlib.analytics

enum class LaunchSource(val value: String) {
    HUD("HUD"),
    OOBE("OOBE"),
    NORMALBOOT("NormalBoot"),
    OTABOOT("OTABoot"),
    SLEEPBOOT("SleepBoot"),
    SETTING("Setting"),
    FREETIME("Freetime"),
    LAUNCHER("Launcher"),
    PROFILEPICKER("ProfilePicker"),
    ALEXA("Alexa"),
    UNKNOWN("Unknown");

    companion object {
        /**
         * Built once from every constant, keyed by its value string.
         */
        private val lookup = values().associateBy(LaunchSource::value)

        /**
         * Matching is exact and case-sensitive: "Setting" gives SETTING, while "setting", any
         * other unlisted string, or null gives UNKNOWN.
         */
        fun fromValue(value: String?): LaunchSource {
            if (value != null) {
                val source = lookup[value]
                if (null != source) {
                    return source
                }
            }
            return UNKNOWN
        }
    }
}
