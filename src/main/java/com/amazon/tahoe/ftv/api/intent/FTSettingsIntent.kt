/*
 * Builds the intent that opens the Kids app's settings screen in the com.amazon.tahoe package,
 * tagged with where the request came from.
 */
package com.amazon.tahoe.ftv.api.intent

import android.content.Intent
import com.amazon.tahoe.ftv.api.constants.FTIngress

class FTSettingsIntent @JvmOverloads constructor(
    ingress : FTIngress = FTIngress.UNKNOWN
) : Intent(ACTION) {

    private companion object {
        const val PACKAGE = "com.amazon.tahoe"
        const val ACTION = "com.amazon.tahoe.ftv.action.SETTINGS"
    }

    init {
        setPackage(PACKAGE)
        putExtra("ingress", ingress.name)
    }
}
