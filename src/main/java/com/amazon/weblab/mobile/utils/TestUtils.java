package com.amazon.weblab.mobile.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.weblab.mobile.metrics.ApplicationContextHolder;

public class TestUtils
{
    private static final String IS_TEST_KEY = "com.amazon.mobile.weblab.test.isTest";
    /**
     * Null means the flag has not been read yet; volatile lets other threads see a value cached by
     * one thread.
     */
    private static volatile Boolean isUnderTestCached = null;

    /**
     * Returns true if the test flag is set in the default shared preferences.
     *
     * The flag is read once and cached. If the application context is not yet available,
     * false is returned and nothing is cached.
     *
     * @return true if under test
     */
    public static boolean isUnderTest()
    {
        if (isUnderTestCached == null) {
            Context context;
            try {
                context = ApplicationContextHolder.getApplicationContext();
            } catch (IllegalStateException e) {
                // No application context yet; report not under test without caching the result.
                return false;
            }
            // This is cached for the life of the process, so later changes to the preference are
            // not picked up.
            isUnderTestCached = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_TEST_KEY, false);
        }
        return isUnderTestCached;
    }

    /**
     * Logs only when the test flag is set; logDebugForAutomation logs unconditionally.
     */
    public static void logIfUnderTest(String message)
    {
        if (isUnderTest()) {
            logDebugForAutomation(message);
        }
    }

    public static void logDebugForAutomation(String message)
    {
        Log.d("MobileWeblabAndroidClient", message);
    }

}
