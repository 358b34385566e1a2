// Stand-in for the device's sign-in library: the callback of its asynchronous calls.
package com.amazon.identity.auth.device.api

import android.os.Bundle

interface Callback {
    fun onSuccess(bundle: Bundle)
    fun onError(bundle: Bundle)
}
