/*
 * Wraps an active-profile data source so callers get a Resource instead of an exception. Reads and
 * writes run on the IO dispatcher, and any exception is logged and turned into Resource.Error.
 * Writes also pass through retryOnTimeout, so a TimeoutException leads to repeated calls before
 * any error reaches fetchData.
 */
package com.amazon.ftv.profilepicker.repository

import android.util.Log
import com.amazon.ftv.profilepicker.network.Resource
import com.amazon.ftv.profilepickersharedlib.datasources.ActiveProfileDataSource
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ActiveProfileRepository @Inject constructor(private val activeProfileDataSource: ActiveProfileDataSource) {

    companion object {
        internal val TAG = ProfileRepository::class.java.simpleName
        private const val MAX_TIMEOUT_RETRIES = 2
    }

    /**
     * Reads are tried once, with no timeout retry.
     */
    suspend fun getActiveProfileId(): Resource<String?> = fetchData {
        withContext(Dispatchers.IO) {
            activeProfileDataSource.activeProfileId
        }
    }

    suspend fun setActiveProfile(pid: String, isKid: Boolean, forceSwitchLocalState: Boolean): Resource<Boolean> = fetchData {
        withContext(Dispatchers.IO) {
            // With MAX_TIMEOUT_RETRIES at 2, the data source may be called up to three times. A
            // third timeout escapes to fetchData and becomes Resource.Error.
            retryOnTimeout(MAX_TIMEOUT_RETRIES) {
                activeProfileDataSource.setActiveProfile(pid, isKid, forceSwitchLocalState)
            }
        }
    }

    /**
     * Because this is inline, the lambdas passed in can make suspending calls such as withContext.
     */
    private inline fun <T> fetchData(apiCalled: () -> T): Resource<T> {
        try {
            return Resource.Success(apiCalled.invoke())
        } catch (ex: Exception) {
            Log.e(TAG, "Exception thrown when communicating with data source.", ex)
            // Only the exception message is returned, and it may be null.
            return Resource.Error(ex.message)
        }
    }

    // Retries on timeout up to maxRetries times, then makes one last attempt without catching.
    private inline fun <T> retryOnTimeout(
        maxRetries: Int,
        function: () -> T
    ): T {
        var currentRetryCount = 0
        while (maxRetries - currentRetryCount > 0) {
            try {
                return function.invoke()
            } catch (ex: TimeoutException) {
                currentRetryCount++
                Log.d(TAG, "Retrying. Attempt: $currentRetryCount MaxRetries: $maxRetries")
            }
        }
        return function.invoke()
    }

}
