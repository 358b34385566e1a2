/*
 * Wraps KidsDataSource queries about PIN, child accounts and kids-mode support. The suspend
 * queries run their data-source call on the IO dispatcher inside fetchData, which turns the result
 * into Resource.Success or a thrown Exception into a logged Resource.Error.
 */
package com.amazon.ftv.profilepicker.repository

import android.util.Log
import com.amazon.ftv.profilepicker.network.Resource
import com.amazon.ftv.profilepickersharedlib.datasources.KidsDataSource
import com.amazon.ftv.profilepickersharedlib.utils.safeTag
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A repository for fetching data for interaction with kid's profile picker API
 **/
@Singleton
class KidsProfileRepository @Inject constructor(
    private val kidsDataSource: KidsDataSource,
) {
    companion object {
        private val TAG = safeTag(KidsProfileRepository::class.java.simpleName)
    }
    suspend fun isPinEnabled(): Resource<Boolean> {
        return fetchData {
            withContext(Dispatchers.IO) {
                kidsDataSource.isPinEnabled()
            }
        }
    }

    /**
     * Runs on the caller's thread without fetchData, so exceptions from the data source reach the
     * caller unwrapped.
     */
    fun isCurrentAccountChild(): Boolean = kidsDataSource.isCurrentAccountChild()


    suspend fun isKidsModeSupported(): Resource<Boolean> {
        return fetchData {
            withContext(Dispatchers.IO) {
                kidsDataSource.isKidsModeSupported()
            }
        }
    }

    /**
     * Being inline lets the lambda call withContext, since it is inlined into the suspend callers.
     */
    private inline fun <T> fetchData(apiCalled: () -> T): Resource<T> = try {
        Resource.Success(apiCalled())
    } catch (e: Exception) {
        Log.e(TAG, "Exception thrown when communicating with data source.", e)
        // The error message can be null when the exception has none.
        Resource.Error(e.message)
    }
}
