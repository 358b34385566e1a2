/*
 * Receives the integer result code when an asynchronous user operation completes.
 */
package com.amazon.tahoe.ftv.api.constants

interface FTResultCallback {

    fun onResult(response: Int)
}
