/*
 * Builds an Intent with the SETUP_CHILD action for one package, carrying a profile ID, a setup
 * action (CREATE by default) and an ingress.
 */
package com.amazon.tahoe.ftv.api.intent

import android.content.Intent
import com.amazon.tahoe.ftv.api.constants.FTAction
import com.amazon.tahoe.ftv.api.constants.FTIngress

class FTSetupChildIntent(
    profileId: String,
    setupAction: FTAction = FTAction.CREATE,
    ingress : FTIngress = FTIngress.UNKNOWN
) : Intent(FTSetupChildIntent.ACTION) {

    private companion object {
        const val PACKAGE = "com.amazon.tahoe"
        const val ACTION = "com.amazon.tahoe.ftv.action.SETUP_CHILD"
    }

    init {
        setPackage(PACKAGE)
        putExtra("profile_id", profileId)
        // Both enums travel as their names, so the receiver must parse those strings.
        putExtra("setup_action", setupAction.name)
        putExtra("ingress", ingress.name)
    }
}
