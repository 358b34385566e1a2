package com.amazon.tahoe.ftv.api.intent

import android.content.Intent

/**
 * The settings screen of Kids apps older than the one FTSettingsIntent opens; it takes no ingress.
 */
class LegacyFTSettingsIntent : Intent(ACTION) {

    private companion object {
        const val PACKAGE = "com.amazon.tahoe"
        const val ACTION = "com.amazon.tahoe.ftv.action.LEGACY_SETTINGS"
    }

    init {
        setPackage(PACKAGE)
    }
}
