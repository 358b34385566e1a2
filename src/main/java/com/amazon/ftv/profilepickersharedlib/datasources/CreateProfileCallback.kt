/*
 * Completes a suspended create-profile call with the new profile's id string. onSuccess counts
 * CREATE_PROFILE and resumes with the id taken from the response. onFailure maps the service
 * exception with the CREATE operation type, records it under the same metric and resumes the
 * caller with it. The continuation must be resumed exactly once, so one instance belongs to one
 * request.
 */
package com.amazon.ftv.profilepickersharedlib.datasources

import android.util.Log
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.prism.management.callback.ProfileOperationCallback
import com.amazon.prism.management.exceptions.ProfileOperationException
import com.amazon.prism.management.requests.AuthProof
import com.amazon.prism.management.responses.CreateProfileResponse
import java.util.Calendar
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class CreateProfileCallback(
    private val cont: Continuation<String>,
    private val dataSource: PrismProfileDataSource,
    private val requestId: String,
    private val authProof: AuthProof,
    private val avatarId: String,
    private val name: String,
    private val isKid: Boolean,
    private val birthDate: Calendar?
) : ProfileOperationCallback<CreateProfileResponse> {

    override fun onSuccess(result: CreateProfileResponse) {
        Log.i(PrismProfileDataSource.TAG, "RequestId: $requestId, Profile created successfully")
        // The count is recorded before resume, so it is logged before the caller continues.
        dataSource.metrics.recordCount(PrismProfileDataSource.TAG, MetricsName.CREATE_PROFILE)
        // The id is passed through unchanged as the caller's result.
        val createdProfileId: String = result.createdProfileId!!
        cont.resume(createdProfileId)
    }

    override fun onFailure(error: ProfileOperationException) {
        Log.e(PrismProfileDataSource.TAG, "RequestId: $requestId, Failed to create profile")
        val pickerError = dataSource.toDomainModel(error, ProfileDataSource.OperationType.CREATE)
        dataSource.metrics.recordError(PrismProfileDataSource.TAG, MetricsName.CREATE_PROFILE, pickerError)
        cont.resumeWithException(pickerError)
    }
}
