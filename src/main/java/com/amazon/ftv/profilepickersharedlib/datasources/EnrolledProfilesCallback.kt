/*
 * Delivers the enrolled profiles of a request to a suspended caller as domain Profile objects. On
 * success, each response entry is converted by the shared data source and counted under
 * GET_PROFILE. On failure, the exception becomes a domain error tagged GET_ENROLLED_PROFILES,
 * which is recorded and thrown into the caller. Each instance must see just one outcome, since its
 * continuation resumes once.
 */
package com.amazon.ftv.profilepickersharedlib.datasources

import android.util.Log
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.prism.management.callback.ProfileOperationCallback
import com.amazon.prism.management.exceptions.ProfileOperationException
import com.amazon.prism.management.requests.AuthProof
import com.amazon.prism.management.responses.ListEnrolledProfilesResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class EnrolledProfilesCallback(
    private val cont: Continuation<List<Profile>>,
    private val dataSource: PrismProfileDataSource,
    private val authProof: AuthProof,
    private val requestId: String
) : ProfileOperationCallback<ListEnrolledProfilesResponse> {

    override fun onSuccess(result: ListEnrolledProfilesResponse) {
        Log.i(PrismProfileDataSource.TAG, "RequestId: $requestId, Got [${result.enrolledProfiles.size}] Enrolled Profiles successfully")
        dataSource.metrics.recordCount(PrismProfileDataSource.TAG, MetricsName.GET_PROFILE)
        // map keeps response order and yields one Profile per entry; an empty response resumes
        // with an empty list rather than failing.
        val profiles = result.enrolledProfiles.map { dataSource.toDomainModel(it) }
        cont.resume(profiles)
    }

    override fun onFailure(error: ProfileOperationException) {
        Log.e(PrismProfileDataSource.TAG, "RequestId: $requestId, Failed to get Enrolled Profiles!")
        // The error is tagged GET_ENROLLED_PROFILES while the metric is GET_PROFILE, so the two
        // names must be changed independently.
        val pickerError = dataSource.toDomainModel(error, ProfileDataSource.OperationType.GET_ENROLLED_PROFILES)
        dataSource.metrics.recordError(PrismProfileDataSource.TAG, MetricsName.GET_PROFILE, pickerError)
        cont.resumeWithException(pickerError)
    }
}
