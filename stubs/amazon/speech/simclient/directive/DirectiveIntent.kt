// Stand-in for the voice service's directive intents: a directive carried in an intent's extra.
package amazon.speech.simclient.directive

import android.content.Intent

object DirectiveIntent {
    private const val EXTRA_PAYLOAD = "amazon.speech.simclient.directive.PAYLOAD"

    /** Null when the intent carries no directive. */
    fun fromIntent(intent: Intent?): Directive? =
        intent?.takeIf { it.hasExtra(EXTRA_PAYLOAD) }?.let { Directive(it.getStringExtra(EXTRA_PAYLOAD)) }

    fun toIntent(directive: Directive?): Intent? = directive?.let { Intent().putExtra(EXTRA_PAYLOAD, it.payload) }
}
