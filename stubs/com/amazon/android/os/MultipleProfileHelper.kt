// Stand-in for the device's multi-profile helper: the Android user this process runs as, from the shared device state.
package com.amazon.android.os

import devicestate.DeviceState

object MultipleProfileHelper {
    fun myProfileId(): Int = DeviceState.currentUserId
}
