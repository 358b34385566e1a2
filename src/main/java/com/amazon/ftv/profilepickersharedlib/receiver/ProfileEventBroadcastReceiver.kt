package com.amazon.ftv.profilepickersharedlib.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PatternMatcher

/**
 * Receives [Intent]s related to profile events.  The intent-filter can be registered by calling
 * [android.app.Activity.registerReceiver] in code.
 */
class ProfileEventBroadcastReceiver(private val eventHandler: ProfileEventHandler) : BroadcastReceiver() {

  companion object {
    /**
     * The IntentFilter for the profile events forwarded to the [ProfileEventHandler].
     */
    val FILTER: IntentFilter = IntentFilter().apply {
      addAction("com.amazon.prism.ACTION_PROFILE_ENROLLED")
      addAction("com.amazon.prism.ACTION_PROFILE_UNENROLLED")
      addAction("com.amazon.prism.ACTION_PROFILE_UPDATED")
      addAction("com.amazon.prism.ACTION_PROFILE_REMOVED")
      addDataPath("/PCA_FIRE_TV", PatternMatcher.PATTERN_LITERAL)
      addDataScheme("content")
      addDataAuthority("prism.amazon.com", null)
      // Every category on an intent must be listed here. An intent with neither category still
      // passes this check.
      addCategory("com.amazon.prism.LOCAL_EVENTS")
      addCategory("com.amazon.prism.REMOTE_EVENTS")
    }
  }

  /**
   * Forwards the action of the received [Intent] to the [ProfileEventHandler].
   */
  override fun onReceive(context: Context?, intent: Intent?) {
    // Only the action is forwarded. Data and extras are dropped, and a null intent yields a null
    // action.
    eventHandler.onReceiveEvent(intent?.action)
  }

  /**
   * Handles the profile event actions forwarded by the receiver.
   */
  interface ProfileEventHandler {
    fun onReceiveEvent(action: String?)
  }
}
