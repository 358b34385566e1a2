package com.amazon.ftv.profilepicker.network

/** A generic class that stores data and its loading state. */
sealed class Resource<T> {
    /** Broadcasts that the data is successfully loaded. */
    class Success<T>(val data: T) : Resource<T>()

    /** Broadcasts that the data is loading. */
    class Loading<T> : Resource<T>()

    /** Broadcasts that the data in error. */
    class Error<T>(
        val message: String? = null,
        val error: com.amazon.ftv.profilepickersharedlib.domain.Error? = null,
        val throwable: Throwable? = null,
    ) : Resource<T>()
}
