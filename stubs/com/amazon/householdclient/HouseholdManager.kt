// Stand-in for the household service client: removes a profile from the device (the shared device state).
package com.amazon.householdclient

import android.content.Context
import com.amazon.alta.h2shared.aidl.getuser.UserResponse
import com.amazon.alta.h2shared.models.IH2Callback
import devicestate.DeviceState

class HouseholdManager(context: Context) {
    private val context: Context = context.applicationContext ?: context

    /** Removes the profile, enrolled or suggested; an unknown one fails with error code 404. */
    fun removeUserFromDevice(directedId: String, callback: IH2Callback.IUserCallback) {
        val (found, wasEnrolled) = synchronized(DeviceState) {
            val wasEnrolled = DeviceState.profiles.removeAll { it.id == directedId }
            (DeviceState.suggestedProfiles.removeAll { it.id == directedId } || wasEnrolled) to wasEnrolled
        }
        if (wasEnrolled) DeviceState.sendProfileEvent(context, "REMOVED", null)
        val error = if (found) null else UserResponse.ErrorCode("404")
        callback.onResult(UserResponse(UserResponse.User(directedId), error))
    }
}
