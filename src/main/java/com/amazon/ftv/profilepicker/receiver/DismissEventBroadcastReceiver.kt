/*
 * Passes one broadcast action on to a handler. When an intent with the dismiss welcome profile
 * screen action arrives, onReceive logs it and calls the DismissEventHandler given at
 * construction. The permission string is public for use outside this class. The action string is
 * private and is reachable from outside only through FILTER, which matches that action alone.
 */
package com.amazon.ftv.profilepicker.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.amazon.ftv.profilepickersharedlib.utils.safeTag

/** Receiver to manage the dismissed welcome profile screen action */
class DismissEventBroadcastReceiver(private val eventHandler: DismissEventHandler) :
    BroadcastReceiver() {
    interface DismissEventHandler {
        /** Handles when the welcome profile screen has been dismissed */
        fun onReceiveDismissEvent()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent, or an intent with any other action, matches no branch and is ignored
        // without calling the handler.
        when (intent?.action) {
            Companion.DISMISS_WELCOME_PROFILE_SCREEN_INTENT_ACTION -> {
                Log.i(TAG, "Received dismiss event broadcast.")
                eventHandler.onReceiveDismissEvent()
            }
        }
    }

    companion object {
        private val TAG = DismissEventBroadcastReceiver::class.java.simpleName.safeTag()
        private const val DISMISS_WELCOME_PROFILE_SCREEN_INTENT_ACTION =
            "com.amazon.ftv.profilepicker.intent.action.DISMISS_WELCOME_PROFILE_SCREEN"
        const val DISMISS_WELCOME_PROFILE_SCREEN_PERMISSION =
            "com.amazon.ftv.profilepicker.permission.SEND_DISMISS_INTENT"
        val FILTER = IntentFilter(DISMISS_WELCOME_PROFILE_SCREEN_INTENT_ACTION)
    }
}
