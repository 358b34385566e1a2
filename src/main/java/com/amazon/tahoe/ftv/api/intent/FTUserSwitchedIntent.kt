/*
 * Builds a USER_SWITCHED Intent for one package that reports whether the switched-to user is a
 * kid.
 */
package com.amazon.tahoe.ftv.api.intent

import android.content.Intent

class FTUserSwitchedIntent(
    isKid : Boolean
) : Intent(ACTION) {

    private companion object {
        const val PACKAGE = "com.amazon.tahoe"
        const val ACTION = "com.amazon.tahoe.ftv.action.USER_SWITCHED"
    }

    init {
        setPackage(PACKAGE)
        // Stored as a boolean extra.
        putExtra("is_kid", isKid)
    }
}
