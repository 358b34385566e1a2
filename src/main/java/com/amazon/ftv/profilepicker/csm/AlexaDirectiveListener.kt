package com.amazon.ftv.profilepicker.csm

import amazon.speech.simclient.directive.Directive
import android.content.Intent
import com.amazon.ftv.profilepicker.voiceutils.DirectiveIntentUtil
import com.amazon.ftv.profilepicker.voiceutils.JsonParser
import javax.inject.Inject

/** Listener for Alexa requests - [Directive]'s. */
class AlexaDirectiveListener @Inject constructor(
    private val util: DirectiveIntentUtil,
    private val parser: JsonParser
) {
    /** Extracts the profile id using a json parser from an [Intent] with an [Directive]. */
    fun getProfileIdFromDirective(intent: Intent?): String {
        val directive = util.fromIntent(intent)
        // A missing intent, directive or payload becomes an empty string, so the parser is still
        // called instead of returning early.
        val directivePayload = directive?.payload.orEmpty()
        return parser.readValue(directivePayload, "profile", "profileId")
    }
}
