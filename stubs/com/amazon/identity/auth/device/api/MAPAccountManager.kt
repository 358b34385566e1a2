// Stand-in for the device's sign-in library: the account signed in on the device, from the shared device state.
package com.amazon.identity.auth.device.api

import android.content.Context
import devicestate.DeviceState

class MAPAccountManager(context: Context) {
    /** The signed-in account's directed id; null when no account is signed in. */
    val account: String?
        get() = DeviceState.account
}
