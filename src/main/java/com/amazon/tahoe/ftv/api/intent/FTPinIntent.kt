/*
 * Builds an Intent with the PIN_VIEW action, restricted to one package, with the ingress enum
 * passed as a string extra.
 */
package com.amazon.tahoe.ftv.api.intent

import android.content.Intent
import com.amazon.tahoe.ftv.api.constants.FTIngress

class FTPinIntent @JvmOverloads constructor(
    ingress : FTIngress = FTIngress.UNKNOWN
) : Intent(ACTION) {

    private companion object {
        const val PACKAGE = "com.amazon.tahoe"
        const val ACTION = "com.amazon.tahoe.ftv.action.PIN_VIEW"
    }

    init {
        setPackage(PACKAGE)
        // The receiver gets the enum's name, for example "UNKNOWN", not its ordinal.
        putExtra("ingress", ingress.name)
    }
}
