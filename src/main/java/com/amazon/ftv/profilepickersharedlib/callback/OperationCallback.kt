package com.amazon.ftv.profilepickersharedlib.callback

/**
 * This is the result of kids related.
 */

interface OperationCallback {
    /**
     * Neither method carries data, so a failure gives no reason.
     */
    fun onSuccess()
    fun onFailure()
}
