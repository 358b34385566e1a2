// Stand-in for the device-experience service: the device's experience, from the shared device state.
package com.amazon.tv.karma

import android.content.Context
import devicestate.DeviceState

class Karma private constructor() {
    /** The state's experience; one that is not a [Contract.Experience] is unsupported. */
    fun getExperience(cor: String?): Contract.Experience =
        Contract.Experience.values().firstOrNull { it.name == DeviceState.experience }
            ?: throw UnsupportedExperienceException("Unsupported experience ${DeviceState.experience}")

    companion object {
        private val INSTANCE = Karma()

        fun getInstance(context: Context) = INSTANCE
    }
}
