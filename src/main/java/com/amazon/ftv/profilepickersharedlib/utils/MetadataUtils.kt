package com.amazon.ftv.profilepickersharedlib.utils

import android.content.Context
import android.content.pm.PackageManager

/** Utilities for extracting metadata information. */
object MetadataUtils {

    /** @param [context] is used to reference the PackageManager object. */
    fun getVersionName(context: Context): String {
        // This looks up the app's own package, so a NameNotFoundException is rethrown unchecked
        // rather than turned into a default.
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuntimeException(e)
        }
    }

    /** @param [context] is used to reference the PackageManager object. */
    fun getVersionNum(context: Context): Int {
        // This is the same lookup as getVersionName, but it returns the integer versionCode.
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuntimeException(e)
        }
    }
}
