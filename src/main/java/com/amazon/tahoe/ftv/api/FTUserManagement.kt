package com.amazon.tahoe.ftv.api

import amazon.os.AmazonUserManager
import android.content.Context
import com.amazon.alta.h2shared.aidl.getuser.UserResponse
import com.amazon.alta.h2shared.models.IH2Callback
import com.amazon.android.os.MultipleProfileHelper
import com.amazon.householdclient.HouseholdManager
import com.amazon.tahoe.ftv.api.constants.FTIngress
import com.amazon.tahoe.ftv.api.constants.FTResultCallback
import com.amazon.tahoe.ftv.api.contentprovider.FTUserSwitch
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Class to containg API calls to interface with user management, such as switchUser, etc.
 */
class FTUserManagement(val context: Context) {

    /**
     * Begin the process of switching to a particular user.
     *
     * @param profileId The profileId of the user to switch to
     * @param ingress The FTIngress where the switch is initiated from
     * @param callback the [com.amazon.tahoe.ftv.api.constants.FTResultCallback] to be called when
     * the current asynctask is completed.
     */
    fun switchUser(profileId: String, ingress: FTIngress = FTIngress.UNKNOWN, callback: FTResultCallback) {
        // The switch runs on a background task; the callback gets -1 on success or 101 on failure.
        FTUserSwitch.switchUser(context, profileId, ingress, callback)
    }

    /**
     * Return whether the current active account is a child account
     *
     * @return whether the account is a child account
     */
    fun isCurrentAccountChild() = getAmazonUserManager().isUserAChild(MultipleProfileHelper.myProfileId())

    private fun getAmazonUserManager(): AmazonUserManager {
        // The cast throws if the user service on this device is not an AmazonUserManager.
        return context.getSystemService(Context.USER_SERVICE) as AmazonUserManager
    }

    /**
     * Remove User from a Device
     *
     * Reports -1 on success, otherwise the household error code (101 if none is given).
     */
    fun removeUserFromDevice(profileId: String, callback: FTResultCallback) {
        val householdManager = HouseholdManager(context)
        householdManager.removeUserFromDevice(profileId, object : IH2Callback.IUserCallback {
            override fun onResult(response: UserResponse) {
                if (response.succeeded()) {
                    LOGGER.log(Level.INFO, "Successfully removed user ${response.user.directedId} from device")
                    // -1 signals success, the same code FTUserSwitch reports for a completed
                    // switch.
                    callback.onResult(-1)
                }
                else {
                    LOGGER.log(Level.INFO, "Unable to remove user ${response.user.directedId} from device, " +
                        "error code ${response.errorCode?.code} ")
                    // If no error code is given, this falls back to 101, the generic failure code
                    // FTUserSwitch also uses.
                    val errCode = (response.errorCode?.code)?.toInt() ?: 101
                    callback.onResult(errCode)
                }
            }
        })
    }

    companion object {
        internal val LOGGER = Logger.getLogger(FTUserManagement::class.simpleName)
    }
}
