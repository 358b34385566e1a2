/*
 * Wraps each profile and avatar operation of the injected data source so that callers get a
 * Resource instead of an exception. Every public method runs its data-source call through
 * retryOnInvalidToken, which first passes false for forceRefreshToken. Only when that attempt
 * fails with the invalid-token sub-error code does it call again, with true. The result, or the
 * exception from either attempt, then reaches fetchData, which turns a return value into
 * Resource.Success and a ProfilePickerOperationException into a logged Resource.Error. Other
 * exception types are not caught here.
 */
package com.amazon.ftv.profilepicker.repository

import android.util.Log
import com.amazon.ftv.profilepicker.network.Resource
import com.amazon.ftv.profilepickersharedlib.datasources.ProfileDataSource
import com.amazon.ftv.profilepickersharedlib.domain.Avatar
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import com.amazon.ftv.profilepickersharedlib.domain.ProfilePickerOperationException
import com.amazon.ftv.profilepickersharedlib.utils.safeTag
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProfileRepository @Inject constructor(
    private val dataSource: ProfileDataSource) {

    /**
     * Retrieve a list of enrolled [Profile].
     * @return a [List] of [Profile]
     */
    suspend fun getEnrolledProfiles(): Resource<List<Profile>> = fetchData {
        // The retry sits inside fetchData so that a failure on the retried call still ends up as
        // Resource.Error rather than escaping to the caller.
        retryOnInvalidToken { forceRefreshToken ->
            dataSource.getEnrolledProfiles(forceRefreshToken)
        }
    }

    /**
     *  Retrieve suggested profiles.
     *  @return a list of [Profile]
     */
    suspend fun getSuggestedProfiles(): Resource<List<Profile>> = fetchData {
        retryOnInvalidToken { forceRefreshToken ->
            dataSource.getSuggestedProfiles(forceRefreshToken)
        }
    }

    suspend fun getProfile(pid: String): Resource<Profile> = fetchData {
        retryOnInvalidToken { forceRefreshToken ->
            dataSource.getProfile(pid, forceRefreshToken)
        }
    }

    suspend fun getAdultAvatarsByCollectionName(): Resource<Map<String, List<Avatar>>> = fetchData {
        retryOnInvalidToken { forceRefreshToken ->
            dataSource.getAdultAvatarsByCollectionName(forceRefreshToken)
        }
    }

    suspend fun getKidAvatarsByCollectionName(): Resource<Map<String, List<Avatar>>> = fetchData {
        retryOnInvalidToken { forceRefreshToken ->
            dataSource.getChildAvatarsByCollectionName(forceRefreshToken)
        }
    }

    suspend fun createProfile(
        name: String,
        avatarId: String,
        isKid: Boolean,
        birthDate: Calendar?,
    ): Resource<String> = fetchData {
        retryOnInvalidToken { forceRefreshToken ->
            dataSource.createProfile(
                name, avatarId, isKid, birthDate, forceRefreshToken
            )
        }
    }

    suspend fun unenrollProfile(pid: String): Resource<Unit> = fetchData {
        retryOnInvalidToken { forceRefreshToken ->
            dataSource.unenrollProfile(
                pid,
                forceRefreshToken
            )
        }
    }

    suspend fun updateProfile(
        pid: String,
        name: String,
        avatarId: String,
        birthDate: Calendar?
    ): Resource<String> = fetchData {
        retryOnInvalidToken { forceRefreshToken ->
            dataSource.updateProfile(
                pid, name, avatarId, birthDate, forceRefreshToken
            )
        }
    }

    suspend fun importProfile(
        pid: String,
        name: String,
        avatar: Avatar,
        birthDate: Calendar?,
    ): Resource<String> = fetchData {
        retryOnInvalidToken { forceRefreshToken ->
            dataSource.importProfile(pid, name, avatar, birthDate, forceRefreshToken)
        }
    }

    /**
     * Being inline lets the lambda make the data source's suspend calls from the enclosing suspend
     * function.
     */
    private inline fun <T> fetchData(apiCalled: () -> T): Resource<T> = try {
        Resource.Success<T>(apiCalled.invoke())
    } catch (e: ProfilePickerOperationException) {
        val message = String.format(
            "Exception thrown when communicating with data source. SubErrorCode: %s",
            e.subErrorCode
        )
        // The sub-error code appears only in this log line, because the returned Error keeps just
        // the message and the error field.
        Log.e(TAG, message, e)

        Resource.Error<T>(e.message, e.error)
    }

    // Runs the call once more with a forced token refresh when the token was rejected.
    private inline fun <T> retryOnInvalidToken(function: (Boolean) -> T): T = try {
        function(false)
    } catch (e: ProfilePickerOperationException) {
        // For example, a first call failing with subErrorCode equal to INVALID_TOKEN_ERROR_CODE
        // triggers one retry, while any other code is rethrown without a second attempt.
        if (e.subErrorCode == INVALID_TOKEN_ERROR_CODE) {
            Log.e(TAG, "Request failed. Retry with force refresh token.")
            // There are at most two attempts in total, since an exception from this call
            // propagates without another retry.
            function(true)
        } else throw e
    }


    companion object {
        /**
         * Compared by string equality against the exception's subErrorCode.
         */
        private var INVALID_TOKEN_ERROR_CODE = "P-1014"
        private val TAG = ProfileRepository::class.java.simpleName.safeTag()
    }
}
