/*
 * Switches the active profile through a content provider call, then waits for the system
 * user-switched broadcast before reporting back. switchUser creates a one-count latch that a
 * broadcast receiver and an AsyncTask share. The background task calls the provider, and only if
 * the provider reports success does it wait up to ten seconds for the latch. onPostExecute then
 * unregisters the receiver if no broadcast arrived, and it reports -1 for success or 101 for
 * failure to the callback.
 */
package com.amazon.tahoe.ftv.api.contentprovider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import com.amazon.tahoe.ftv.api.constants.FTIngress
import com.amazon.tahoe.ftv.api.constants.FTResultCallback
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger

object FTUserSwitch {
    const val KEY_SWITCH_USER = "data_switch_user"
    const val METHOD_SWITCH_USER = "switch_user"
    private const val URI = "content://com.amazon.tahoe.ftv.switchuser"
    /**
     * This is the longest wait for the broadcast, in milliseconds (ten seconds), after the
     * provider reports success.
     */
    private const val BROADCAST_TIMEOUT = 10000L
    private const val ACTION_USER_SWITCHED = "android.intent.action.USER_SWITCHED"
    private val LOGGER: Logger = Logger.getLogger(FTUserSwitch::class.simpleName)

    fun switchUser(context: Context, profileId: String, ingress: FTIngress = FTIngress.UNKNOWN,
                   callback: FTResultCallback) {
        // The count is one, so the first user-switched broadcast releases the waiting background
        // task.
        val latch = CountDownLatch(1)
        val userSwitchReceiver = UserSwitchReceiver(context, latch)
        val userSwitchAsyncTask = UserSwitchAsyncTask(WeakReference(context), profileId, ingress, latch, callback, userSwitchReceiver)
        // The receiver is registered before the task runs, so a broadcast sent while the provider
        // call is still running is not missed.
        context.registerReceiver(userSwitchReceiver, IntentFilter(ACTION_USER_SWITCHED))
        userSwitchAsyncTask.execute()
    }

    /**
     * It keeps the registering context strongly, so it can unregister itself from the same context
     * it was registered on.
     */
    private class UserSwitchReceiver(val mContext: Context, val latch: CountDownLatch) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mContext.unregisterReceiver(this)
            latch.countDown()
        }
    }

    private class UserSwitchAsyncTask(private val context: WeakReference<Context>,
                                      private val profileId: String,
                                      private val ingress: FTIngress,
                                      private val latch: CountDownLatch,
                                      private val callback: FTResultCallback,
                                      private val receiver: UserSwitchReceiver) : AsyncTask<Unit, Void, Boolean>() {
        override fun doInBackground(vararg params: Unit?): Boolean {
            LOGGER.log(Level.INFO, "Switching User...")
            val unwrappedContext = context.get()
            // If the weakly held context has already been collected, the provider is never called
            // and the switch counts as failed.
            val callUserSwitchResult = unwrappedContext?.let { callUserSwitch(it, profileId, ingress) } ?: false
            // Wait for the user-switched broadcast before reporting the result
            if (callUserSwitchResult) {
                // The boolean from await is ignored, so a timeout still reports the provider's
                // success result.
                latch.await(BROADCAST_TIMEOUT, TimeUnit.MILLISECONDS)
            }
            LOGGER.log(Level.INFO, "User switch finishes with result: $callUserSwitchResult")
            return callUserSwitchResult
        }

        override fun onPostExecute(result: Boolean) {
            // Runs on the main thread, as onReceive does: a receiver that got no broadcast is still
            // registered and is unregistered here.
            if (latch.count > 0) receiver.mContext.unregisterReceiver(receiver)
            // The result maps to -1 for success and to 101 for any failure, including an exception
            // or a missing context.
            callback.onResult(if (result) -1 else 101)
        }
    }

    private fun callUserSwitch(context: Context, profileId: String, ingress: FTIngress): Boolean {
        try {
            val extras: Bundle = Bundle().apply {
                putString("profile_id", profileId)
                putString("ingress", ingress.name)
            }
            val result: Bundle? = context.contentResolver.call(Uri.parse(URI), METHOD_SWITCH_USER,
                profileId, extras)
            // A null bundle or an absent key both yield false.
            return result?.getBoolean(KEY_SWITCH_USER, false) ?: false
        } catch (e: Exception) {
            LOGGER.log(Level.WARNING, "Unable to switch user: $e")
            return false
        }
    }
}
