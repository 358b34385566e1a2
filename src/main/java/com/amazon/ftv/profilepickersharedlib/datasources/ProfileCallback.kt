/*
 * Resumes a suspended single-profile lookup with one converted Profile or with a domain error.
 * Success is counted and failure recorded under GET_PROFILE_DETAIL, and the data source maps both
 * the response profile and the exception. pid is held alongside the request id but is not read by
 * either handler. Only one handler may run per instance, because its continuation can resume just
 * once.
 */
package com.amazon.ftv.profilepickersharedlib.datasources

import android.util.Log
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.prism.management.callback.ProfileOperationCallback
import com.amazon.prism.management.exceptions.ProfileOperationException
import com.amazon.prism.management.requests.AuthProof
import com.amazon.prism.management.responses.GetProfileResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ProfileCallback(
    private val cont: Continuation<Profile>,
    private val dataSource: PrismProfileDataSource,
    private val authProof: AuthProof,
    private val requestId: String,
    private val pid: String
) : ProfileOperationCallback<GetProfileResponse> {

    override fun onSuccess(result: GetProfileResponse) {
        Log.i(PrismProfileDataSource.TAG, "RequestId: $requestId, Got Profile details successfully")
        dataSource.metrics.recordCount(PrismProfileDataSource.TAG, MetricsName.GET_PROFILE_DETAIL)
        // result.profile is passed straight to the data source's converter, so the caller gets
        // exactly one Profile per successful call.
        val profile = dataSource.toDomainModel(result.profile)
        cont.resume(profile)
    }

    override fun onFailure(error: ProfileOperationException) {
        Log.e(PrismProfileDataSource.TAG, "RequestId: $requestId, Failed to get Profile details")
        val pickerError = dataSource.toDomainModel(error, ProfileDataSource.OperationType.GET_PROFILE)
        dataSource.metrics.recordError(PrismProfileDataSource.TAG, MetricsName.GET_PROFILE_DETAIL, pickerError)
        cont.resumeWithException(pickerError)
    }
}
