package com.amazon.ftv.profilepickersharedlib.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PatternMatcher
import com.amazon.ftv.profilepickersharedlib.BroadcastContract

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
      addAction(BroadcastContract.ACTION_PROFILE_ENROLLED)
      addAction(BroadcastContract.ACTION_PROFILE_UNENROLLED)
      addAction(BroadcastContract.ACTION_PROFILE_UPDATED)
      addAction(BroadcastContract.ACTION_PROFILE_REMOVED)
      addDataPath(BroadcastContract.PROFILE_EVENT_DATA_PATH, PatternMatcher.PATTERN_LITERAL)
      addDataScheme(BroadcastContract.PROFILE_EVENT_DATA_SCHEME)
      addDataAuthority(BroadcastContract.PROFILE_EVENT_DATA_AUTHORITY, null)
      // Every category on an intent must be listed here. An intent with neither category still
      // passes this check.
      addCategory(BroadcastContract.PROFILE_LOCAL_EVENT_CATEGORY)
      addCategory(BroadcastContract.PROFILE_REMOTE_EVENT_CATEGORY)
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
