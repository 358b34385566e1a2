// Stand-in for the device's sign-in library: the result of a call, read by blocking on get().
package com.amazon.identity.auth.device.api

import android.os.Bundle

class MAPFuture internal constructor(private val result: Bundle?, private val error: Bundle?) {
    /** The result bundle, or MAPCallbackErrorException with the error bundle. */
    fun get(): Bundle = result ?: throw MAPCallbackErrorException(error!!)
}
