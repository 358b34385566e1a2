/*
 * Holds the string keys under which profile operation counts, durations, setting changes and
 * outside service calls are recorded, each value equal to its constant's name. When one is passed
 * as metricName to MetricsRecorder, recordCount adds a 1.0 counter under it, recordTimer stores a
 * duration under it, and recordError counts it as "Error." plus the name, such as
 * Error.SWITCH_PROFILE.
 */
package com.amazon.ftv.profilepickersharedlib.metrics

/**
 * List of metric names
 */
object MetricsName {
  // Counts
  const val GET_PROFILE = "GET_PROFILE"
  const val GET_PROFILE_DETAIL = "GET_PROFILE_DETAIL"
  const val SWITCH_PROFILE = "SWITCH_PROFILE"
  const val CREATE_PROFILE = "CREATE_PROFILE"
  const val UPDATE_PROFILE = "UPDATE_PROFILE"
  const val IMPORT_PROFILE = "IMPORT_PROFILE"
  const val REMOVE_PROFILE = "REMOVE_PROFILE"
  const val GET_MAP_TOKEN = "GET_MAP_TOKEN"
  const val FORCE_REFRESH_MAP_TOKEN = "FORCE_REFRESH_MAP_TOKEN"
  const val GET_ADULT_AVATARS = "GET_ADULT_AVATARS"
  const val GET_KID_AVATARS = "GET_KID_AVATARS"
  const val VOICE_SWITCH_PROFILE = "VOICE_SWITCH_PROFILE"
  const val GET_SUGGESTED_PROFILE = "GET_SUGGESTED_PROFILE"
  const val CREATE_KID_PROFILE = "CREATE_KID_PROFILE"
  const val IMPORT_KID_PROFILE = "IMPORT_KID_PROFILE"
  const val KID_PIN = "KID_PIN"
  const val KID_SETTING = "KID_SETTING"

  // Timing
  const val GET_PROFILE_TIME = "GET_PROFILE_TIME"
  /**
   * Timing keys add a _TIME suffix, so one operation's count and duration stay separate keys, such
   * as GET_PROFILE versus GET_PROFILE_TIME.
   */
  const val GET_PROFILE_DETAIL_TIME = "GET_PROFILE_DETAIL_TIME"
  const val SWITCH_PROFILE_TIME = "SWITCH_PROFILE_TIME"
  const val CREATE_PROFILE_TIME = "CREATE_PROFILE_TIME"
  const val UPDATE_PROFILE_TIME = "UPDATE_PROFILE_TIME"
  const val IMPORT_PROFILE_TIME = "IMPORT_PROFILE_TIME"
  const val REMOVE_PROFILE_TIME = "REMOVE_PROFILE_TIME"
  const val GET_ADULT_AVATARS_TIME = "GET_ADULT_AVATARS_TIME"
  const val GET_KID_AVATARS_TIME = "GET_KID_AVATARS_TIME"
  const val GET_SUGGESTED_PROFILE_TIME = "GET_SUGGESTED_PROFILE_TIME"
  /**
   * APP_ON_CREATE has no _TIME suffix, while APP_ON_CREATE_TIME below does.
   */
  const val APP_ON_CREATE = "APP_ON_CREATE"
  const val APP_ON_CREATE_TIME = "APP_ON_CREATE_TIME"

  // GA setting
  const val GA_SETTING = "GA_SETTING"

  // Linked app profiles setting
  const val LINKED_APP_PROFILES_SETTING = "LINKED_APP_PROFILES_SETTING"

  // Service call metrics
  const val CALL_PRISM = "CALL_PRISM"
  /**
   * The CALL_ prefix sets service call keys apart from the operation keys above.
   */
  const val CALL_MAP = "CALL_MAP"
  const val CALL_AMAZON_PROFILE_MANAGER = "CALL_AMAZON_PROFILE_MANAGER"
  const val CALL_AMAZON_USER_MANAGER = "CALL_AMAZON_USER_MANAGER"
  const val CALL_APS = "CALL_APS"
  const val CALL_FREETIME = "CALL_FREETIME"
}
