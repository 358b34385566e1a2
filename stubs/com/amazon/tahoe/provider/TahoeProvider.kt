// Stand-in for the Kids (Tahoe) app's content providers (authorities com.amazon.tahoe.ftv.feature, .feature.settings, .pin, .switchuser): answers their calls from the shared device state.
package com.amazon.tahoe.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import devicestate.DeviceState

class TahoeProvider : ContentProvider() {
    override fun onCreate() = true

    /** PIN calls answer a boolean under "data_pin", except the status, which is the name TRUE or FALSE. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = synchronized(DeviceState) {
        with(DeviceState) {
            when (method) {
                "feature_enabled" -> result("data_feature_enabled", kidsFeatureEnabled)
                "settings_enabled" -> result("data_settings_enabled", kidsFeatureEnabled)
                "pin_status_get" -> Bundle().apply { putString(KEY_PIN, if (childPinEnabled) "TRUE" else "FALSE") }
                "pin_status_set" -> {
                    val set = arg == "FALSE" || (arg == "TRUE" && pin != null)
                    if (set) childPinEnabled = arg == "TRUE"
                    result(KEY_PIN, set)
                }
                "pin_create" -> {
                    val created = !arg.isNullOrEmpty() && arg.all(Char::isDigit)
                    if (created) {
                        pin = arg
                        childPinEnabled = true
                    }
                    result(KEY_PIN, created)
                }
                "pin_delete" -> result(KEY_PIN, pin != null).also {
                    pin = null
                    childPinEnabled = false
                }
                "pin_verify" -> result(KEY_PIN, arg != null && arg == pin)
                "pcon_enabled" -> result(KEY_PIN, childPinEnabled)
                "switch_user" -> result("data_switch_user", switchUser(arg ?: extras?.getString("profile_id")))
                else -> null
            }
        }
    }

    /** Makes the enrolled profile active and the device's user its user, then tells the device the user switched. */
    private fun switchUser(profileId: String?): Boolean {
        val profile = DeviceState.profiles.firstOrNull { it.id == profileId } ?: return false
        DeviceState.activeProfiles[DeviceState.PROGRAM] = profile.id
        DeviceState.currentUserId = profile.userId
        context!!.sendBroadcast(Intent("android.intent.action.USER_SWITCHED").putExtra("android.intent.extra.user_handle", profile.userId))
        return true
    }

    private fun result(key: String, value: Boolean) = Bundle().apply { putBoolean(key, value) }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    private companion object {
        const val KEY_PIN = "data_pin"
    }
}
