// Stand-in for the device's sign-in library: the signed-in customer's attributes (e.g. COR, PFM), from the shared device state.
package com.amazon.identity.auth.device.api

import android.content.Context
import android.os.Bundle
import devicestate.DeviceState

class CustomerAttributeStore private constructor() {
    /** The attribute under "value_key"; the bundle is empty for another user or an unknown attribute. */
    fun peekAttribute(user: String, key: String): Bundle = Bundle().apply {
        if (user == DeviceState.account) putString("value_key", DeviceState.customerAttributes[key])
    }

    companion object {
        private val INSTANCE = CustomerAttributeStore()

        @JvmStatic
        fun getInstance(context: Context) = INSTANCE
    }
}
