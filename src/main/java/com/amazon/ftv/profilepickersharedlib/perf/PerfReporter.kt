package com.amazon.ftv.profilepickersharedlib.perf

import android.util.Log

/**
 * Reports Performance related metrics
 */
object PerfReporter {
  /**
   * Report performance related metrics
   *
   * @param tag The log tag
   * @param type The performance type being reported
   * @param loc The application location reporting this performance
   * @param duration The amount of time reported
   */
  fun reportPerfDuration(tag: String, type: PerfType, loc: ReportLocation, duration: Long) {
    // Only writes a log line and records no metric. duration is printed as milliseconds.
    Log.i(tag, "ProfilePicker PerfReporter: It took [$duration ms] as [$type] in [$loc]")
  }

  /**
   * Types of performance metrics
   */
  enum class PerfType {
    PROFILE_LIST_CREATE_DURATION
  }

  /**
   * Location within an application
   */
  enum class ReportLocation {
    APK,
    FRAGMENT
  }
}
