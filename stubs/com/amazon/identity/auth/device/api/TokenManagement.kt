// Stand-in for the device's sign-in library: hands out the account's access token from the shared device state; a forced refresh renews it.
package com.amazon.identity.auth.device.api

import android.content.Context
import android.os.Bundle
import devicestate.DeviceState

class TokenManagement(context: Context) {
    /** Answers "value_key" = token; the options' force-refresh key issues a new one; an unknown account fails. */
    fun getToken(accountId: String, key: String, options: Bundle, callback: Callback) {
        val token = DeviceState.token(accountId, options.getBoolean(FORCE_REFRESH))
        if (token == null) {
            callback.onError(Bundle().apply { putString(MAPActorManager.ERROR_MESSAGE, "No signed-in account $accountId") })
        } else {
            callback.onSuccess(Bundle().apply { putString("value_key", token) })
        }
    }

    private companion object {
        const val FORCE_REFRESH = "com.amazon.identity.auth.device.api.TokenKeys.Options.ForceRefreshOAuthToken"
    }
}
