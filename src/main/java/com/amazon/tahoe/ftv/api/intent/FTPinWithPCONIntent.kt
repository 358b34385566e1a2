/*
 * Builds an Intent with the PIN_WITH_PCON action for one fixed package, tagged with the caller's
 * ingress, which defaults to UNKNOWN.
 */
package com.amazon.tahoe.ftv.api.intent

import android.content.Intent
import com.amazon.tahoe.ftv.api.constants.FTIngress

class FTPinWithPCONIntent @JvmOverloads constructor(
    ingress : FTIngress = FTIngress.UNKNOWN
) : Intent(ACTION) {

    private companion object {
        const val PACKAGE = "com.amazon.tahoe"
        const val ACTION = "com.amazon.tahoe.ftv.action.PIN_WITH_PCON"
    }

    init {
        // setPackage makes the Intent explicit, so only that package can resolve it.
        setPackage(PACKAGE)
        putExtra("ingress", ingress.name)
    }
}
