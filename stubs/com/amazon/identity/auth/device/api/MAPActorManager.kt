// Stand-in for the device's sign-in library: switches a program's active actor (profile) in the shared device state.
package com.amazon.identity.auth.device.api

import android.content.Context
import android.os.Bundle
import devicestate.DeviceState

class MAPActorManager(context: Context) {
    enum class ActorSwitchMode { Force, Normal }

    /**
     * Makes the actor the program's active profile; result_code 1 on success. It fails for another account, a profile
     * not enrolled, an actor type that does not match the profile (PERSON.CHILD / PERSON.ADULT), and in Normal mode
     * without a network (Force switches the local state alone).
     */
    fun switchActor(mode: ActorSwitchMode, actor: ActorInfo, options: Bundle, callback: Callback?): MAPFuture {
        val error = synchronized(DeviceState) {
            val profile = DeviceState.profiles.firstOrNull { it.id == actor.actorId }
            when {
                actor.customerId != DeviceState.account -> "Unknown account"
                profile == null -> "Unknown actor ${actor.actorId}"
                (actor.actorType == "PERSON.CHILD") != profile.isChild -> "Actor type ${actor.actorType} does not match"
                mode == ActorSwitchMode.Normal && !DeviceState.networkConnected -> "No network"
                else -> {
                    DeviceState.activeProfiles[actor.programName] = profile.id
                    null
                }
            }
        }
        val result = if (error == null) Bundle().apply { putInt("result_code", 1) } else null
        val errorBundle = error?.let { Bundle().apply { putString(ERROR_MESSAGE, it) } }
        if (result != null) callback?.onSuccess(result) else callback?.onError(errorBundle!!)
        return MAPFuture(result, errorBundle)
    }

    internal companion object {
        const val ERROR_MESSAGE = "com.amazon.map.error.errorMessage"
    }
}
