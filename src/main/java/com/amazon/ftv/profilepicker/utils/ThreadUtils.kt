/*
 * Queues tasks onto the main thread through one main-looper Handler, created lazily on first use.
 */
package com.amazon.ftv.profilepicker.utils

import android.os.Handler
import android.os.Looper

private val handler by lazy { Handler(Looper.getMainLooper()) }

fun runOnMainThread(task: () -> Unit) {
    handler.post { task() }
}
