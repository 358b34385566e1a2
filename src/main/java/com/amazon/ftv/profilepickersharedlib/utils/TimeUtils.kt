/*
 * Measures durations on the elapsed-realtime clock, which counts since boot including sleep; a
 * value from getCurrentTime is later passed to getElapsedTime.
 */
package com.amazon.ftv.profilepickersharedlib.utils

import android.os.SystemClock
import android.util.Log

object TimeUtils {

    private val TAG = safeTag(TimeUtils::class.java.simpleName)

    fun getCurrentTime(): Long = SystemClock.elapsedRealtime()

    fun getElapsedTime(startTime: Long): Long {
        // Zero counts as unset too and returns 0.
        if (startTime <= 0) {
            Log.e(TAG, "startTime is negative")
            return 0L
        }

        return (SystemClock.elapsedRealtime() - startTime).coerceAtLeast(0)
    }
}
