// Stand-in for the device's profile manager: the active profile per program, the child PIN and the adult-validated state, from the shared device state.
package com.amazon.android.amazonprofile

import android.content.Context
import devicestate.DeviceState

class AmazonProfileManager private constructor() {
    class ActiveProfile internal constructor(val profileId: String)

    /** Null when no profile is active for the program. */
    fun getActiveProfileForProgramId(programId: String): ActiveProfile? =
        synchronized(DeviceState) { DeviceState.activeProfiles[programId] }?.let(::ActiveProfile)

    val isChildPINEnabled: Boolean
        get() = DeviceState.childPinEnabled

    fun setChildPIN(enabled: Boolean) {
        DeviceState.childPinEnabled = enabled
    }

    val adultValidatedState: Boolean
        get() = DeviceState.adultValidated

    companion object {
        private val INSTANCE = AmazonProfileManager()

        @JvmStatic
        fun getAmazonProfileManager(context: Context) = INSTANCE
    }
}
