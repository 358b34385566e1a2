/*
 * Bridges a profile-suggestions request into a suspended coroutine that expects a list of domain
 * Profiles. onSuccess converts each suggestion through the shared data source and counts
 * GET_SUGGESTED_PROFILE. onFailure maps the exception as GET_SUGGESTED_PROFILES, records it under
 * the same metric and resumes the caller with it. The continuation must be resumed once, so each
 * instance serves one request.
 */
package com.amazon.ftv.profilepickersharedlib.datasources

import android.util.Log
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.prism.management.callback.ProfileOperationCallback
import com.amazon.prism.management.exceptions.ProfileOperationException
import com.amazon.prism.management.requests.AuthProof
import com.amazon.prism.management.responses.ListProfileSuggestionsResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class SuggestedProfilesCallback(
    private val cont: Continuation<List<Profile>>,
    private val dataSource: PrismProfileDataSource,
    private val authProof: AuthProof,
    private val requestId: String
) : ProfileOperationCallback<ListProfileSuggestionsResponse> {

    override fun onSuccess(result: ListProfileSuggestionsResponse) {
        Log.i(PrismProfileDataSource.TAG, "RequestId: $requestId, Got [${result.profileSuggestions.size}] Suggested Profiles successfully")
        dataSource.metrics.recordCount(PrismProfileDataSource.TAG, MetricsName.GET_SUGGESTED_PROFILE)
        // Suggestions keep their response order; with no suggestions the caller receives an empty
        // list.
        val profiles = result.profileSuggestions.map { dataSource.toDomainModel(it) }
        cont.resume(profiles)
    }

    override fun onFailure(error: ProfileOperationException) {
        Log.i(PrismProfileDataSource.TAG, "RequestId: $requestId, Failed to get Suggested Profiles!")
        val pickerError = dataSource.toDomainModel(error, ProfileDataSource.OperationType.GET_SUGGESTED_PROFILES)
        dataSource.metrics.recordError(PrismProfileDataSource.TAG, MetricsName.GET_SUGGESTED_PROFILE, pickerError)
        // Resuming with the exception makes the suspended call throw the domain error at the
        // caller's suspension point.
        cont.resumeWithException(pickerError)
    }
}
