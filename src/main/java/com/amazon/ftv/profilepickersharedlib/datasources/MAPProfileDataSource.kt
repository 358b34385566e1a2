/*
 * Reads and changes the active profile for the fixed program ID PCA_FIRE_TV. activeProfileId asks
 * the profile manager directly. setActiveProfile builds an ActorInfo from the caller's pid, a
 * child or adult actor type and the device account ID from TokenManager, then asks the actor
 * manager to switch. It blocks on the returned future, so it must run off the main thread, and it
 * turns the outcome into a boolean.
 */
package com.amazon.ftv.profilepickersharedlib.datasources

import android.os.Bundle
import androidx.annotation.WorkerThread
import android.util.Log
import com.amazon.android.amazonprofile.AmazonProfileManager
import com.amazon.ftv.profilepickersharedlib.TokenManager
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder
import com.amazon.ftv.profilepickersharedlib.utils.safeTag
import com.amazon.identity.auth.device.api.ActorInfo
import com.amazon.identity.auth.device.api.MAPActorManager
import com.amazon.identity.auth.device.api.MAPCallbackErrorException
import com.amazon.identity.auth.device.api.MAPFuture
import java.util.concurrent.ExecutionException

class MAPProfileDataSource(
    private val amazonProfileManager: AmazonProfileManager,
    private val mapActorManager: MAPActorManager,
    private val tokenManager: TokenManager,
    private val metrics: MetricsRecorder
) : ActiveProfileDataSource {

    companion object {
        private const val PCA_FIRE_TV = "PCA_FIRE_TV"
        private val TAG = MAPProfileDataSource::class.java.simpleName.safeTag()
    }

    /**
     * Null when the profile manager has no active profile for PCA_FIRE_TV, otherwise that
     * profile's ID. Each read makes a new call and counts a metric.
     */
    override val activeProfileId: String?
        get() {
            Log.i(TAG, "Getting ActiveProfileId from AmazonProfileService")
            metrics.recordCount(TAG, MetricsName.CALL_APS)
            val profile =
                amazonProfileManager.getActiveProfileForProgramId(PCA_FIRE_TV)
            return profile?.profileId
        }

    @WorkerThread
    override suspend fun setActiveProfile(pid: String, isKid: Boolean, isForce: Boolean): Boolean {
        Log.i(
            TAG,
            "Setting ActiveProfile of isKid being [$isKid] in MAP with Force mode being [$isForce]"
        )
        metrics.recordCount(TAG, MetricsName.CALL_MAP)

        // Example: setActiveProfile("p1", isKid = true, isForce = false) builds
        // ActorInfo(PCA_FIRE_TV, deviceAccountId, "p1", "PERSON.CHILD") and switches in Normal
        // mode.
        val actorType = if (isKid) "PERSON.CHILD" else "PERSON.ADULT"
        val cid = tokenManager.deviceAccountId
        val actorInfo = ActorInfo(PCA_FIRE_TV, cid, pid, actorType)

        val mode = if (isForce) MAPActorManager.ActorSwitchMode.Force else MAPActorManager.ActorSwitchMode.Normal
        // Keeps the caller's package name from being passed to APS.
        val options = Bundle().apply {
            putBoolean("do_not_pass_package_name_to_aps", true)
        }
        // The trailing null passes no callback, so the result is read only through the future.
        val future: MAPFuture = mapActorManager.switchActor(mode, actorInfo, options, null)
        val out: Bundle

        try {
            // Wait for the result
            out = future.get()
            // Only result_code 1 returns true. Any other code leaves the try block and ends at
            // return false.
            when (out.getInt("result_code")) {
                1 -> {
                    Log.i(TAG, "Setting ActiveProfile: [Success]")
                    return true
                }
            }
        } catch (e: Exception) {
            // The three listed exception types are logged and lead to false. Any other exception
            // is rethrown to the caller.
            when (e) {
                is MAPCallbackErrorException -> {
                    val msg = e.errorBundle.get("com.amazon.map.error.errorMessage")
                    Log.e(TAG, "Setting ActiveProfile [Failed] with MAPCallbackErrorException: $msg")
                }
                is InterruptedException -> Log.e(
                    TAG,
                    "Setting ActiveProfile [Failed] with InterruptedException: ${e.message}"
                )
                is ExecutionException -> Log.e(
                    TAG,
                    "Setting ActiveProfile [Failed] with ExecutionException: ${e.message}"
                )
                else -> throw e
            }
        }
        return false
    }
}
