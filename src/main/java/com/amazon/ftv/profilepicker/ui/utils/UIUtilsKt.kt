package com.amazon.ftv.profilepicker.ui.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Similar to map, we only handle two combining sources.
 * You can easily use chains to combining more sources.
 *
 * this liveData = Source 1
 * liveData parameter = Source 2
 * And them combined with R value.
 */
fun <T, K, R> LiveData<T>.combineWith(
    liveData: LiveData<K>,
    block: (T?, K?) -> R?
): LiveData<R> {
    // Sources are observed only while the result has active observers.
    val result = MediatorLiveData<R>()
    // A change in either source recomputes from the latest values of both. The source that hasn't
    // emitted yet passes null.
    result.addSource(this) {
        result.value = block(this.value, liveData.value)
    }
    result.addSource(liveData) {
        result.value = block(this.value, liveData.value)
    }
    return result
}
