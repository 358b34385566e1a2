// Stand-in for the device's sign-in library: which account each Android user is mapped to, from the shared device state.
package com.amazon.identity.auth.device.api

import android.content.Context
import devicestate.DeviceState

class MultipleAccountManager(context: Context) {
    class PrimaryUserMappingType private constructor(val userId: Int) {
        companion object {
            @JvmStatic
            fun createPrimaryMappingForProfile(userId: Int) = PrimaryUserMappingType(userId)
        }
    }

    /** The device's account belongs to its primary user (0); other users have none of their own here. */
    fun getAccountForMapping(mapping: PrimaryUserMappingType): String? =
        if (mapping.userId == 0) DeviceState.account else null
}
