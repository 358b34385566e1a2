/*
 * Builds an Intent with the HUD_PIN_VIEW action, delivered only to one fixed package, carrying the
 * caller's ingress.
 */
package com.amazon.tahoe.ftv.api.intent

import android.content.Intent
import com.amazon.tahoe.ftv.api.constants.FTIngress

class FTHudPinIntent @JvmOverloads constructor(
    ingress : FTIngress = FTIngress.UNKNOWN
) : Intent(FTHudPinIntent.ACTION) {

    private companion object {
        const val PACKAGE = "com.amazon.tahoe"
        const val ACTION = "com.amazon.tahoe.ftv.action.HUD_PIN_VIEW"
    }

    init {
        setPackage(PACKAGE)
        putExtra("ingress", ingress.name)
    }
}
