/*
 * Lets an implementer broadcast a finished event: listeners go into the HashSet the implementer
 * supplies, so adding the same listener twice registers it once, and finish calls each registered
 * listener.
 */
package com.amazon.ftv.profilepicker.ui

interface Finishable {

    /**
     * Interface to listen to fragment finished event.
     */
    fun interface FinishableListener {
        fun onFinished()
    }

    val listeners: HashSet<FinishableListener>

    fun addFinishableListener(listener: FinishableListener) {
        listeners.add(listener)
    }

    fun removeFinishableListener(listener: FinishableListener) {
        listeners.remove(listener)
    }

    fun finish() {
        listeners.forEach {
            it.onFinished()
        }
    }
}
