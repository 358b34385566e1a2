// Stand-in for the device's identity attestation: the device type, from the shared device state.
package amazon.security

import devicestate.DeviceState

object FireOsDha {
    @JvmStatic
    fun getDeviceType(): String = DeviceState.deviceType
}
