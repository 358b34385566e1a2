/*
 * Wraps DirectiveIntent's static conversions between a Directive and an Intent in an instance that
 * can be constructor-injected. Each method passes its argument straight through and returns the
 * library's result.
 */
package com.amazon.ftv.profilepicker.voiceutils

import amazon.speech.simclient.directive.Directive
import amazon.speech.simclient.directive.DirectiveIntent
import android.content.Intent
import androidx.annotation.NonNull
import javax.inject.Inject

class DirectiveIntentUtil @Inject constructor() {

    fun fromIntent(@NonNull intent: Intent?): Directive? {
        return DirectiveIntent.fromIntent(intent)
    }

    fun toIntent(@NonNull directive: Directive?): Intent? {
        return DirectiveIntent.toIntent(directive)
    }
}
