// Stand-in for the device's analytics client: logs the events it is given.
package com.amazon.ceviche

import android.content.Context
import android.util.Log

class Ceviche private constructor() {
    fun trackAppear(props: EventProps) = track("appear", props)
    fun trackDisappear(props: EventProps) = track("disappear", props)
    fun trackClick(props: EventProps) = track("click", props)
    fun trackFocus(props: EventProps) = track("focus", props)

    private fun track(event: String, props: EventProps) {
        Log.i(TAG, "$event $props")
    }

    companion object {
        private const val TAG = "Ceviche"
        private val INSTANCE = Ceviche()

        fun with(context: Context) = INSTANCE
    }
}
