// Stand-in for the experiments client: the application context it was created with.
package com.amazon.weblab.mobile.metrics

import android.content.Context

object ApplicationContextHolder {
    @Volatile
    private var context: Context? = null

    /** Throws IllegalStateException before a client has been created. */
    @JvmStatic
    fun getApplicationContext(): Context = context ?: throw IllegalStateException("No application context yet")

    @JvmStatic
    fun setApplicationContext(context: Context) {
        this.context = context
    }
}
