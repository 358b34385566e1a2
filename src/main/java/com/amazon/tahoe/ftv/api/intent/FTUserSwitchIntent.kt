/*
 * Builds a deprecated USER_SWITCH Intent that names a target profile ID and an ingress, delivered
 * only to one package.
 */
package com.amazon.tahoe.ftv.api.intent

import android.content.Intent
import com.amazon.tahoe.ftv.api.constants.FTIngress

@Deprecated("Deprecated in favor of FTUserManagement or FTUserSwitch")
class FTUserSwitchIntent(
    profileId : String,
    ingress : FTIngress = FTIngress.UNKNOWN
) : Intent(ACTION) {

    private companion object {
        const val PACKAGE = "com.amazon.tahoe"
        const val ACTION = "com.amazon.tahoe.ftv.action.USER_SWITCH"
    }

    init {
        setPackage(PACKAGE)
        // The profileId is stored as given, with no check that it is non-empty.
        putExtra("profile_id", profileId)
        putExtra("ingress", ingress.name)
    }
}
