/*
 * Turns the asynchronous adult avatar-suggestions request into a suspended coroutine result. The
 * outcome arrives in onSuccess or onFailure. Each handler logs with the request id, records a
 * metric under GET_ADULT_AVATARS, converts data through the shared PrismProfileDataSource, and
 * resumes the continuation. A Continuation can be resumed only once, so each instance must serve a
 * single request that reports one outcome.
 */
package com.amazon.ftv.profilepickersharedlib.datasources

import android.util.Log
import com.amazon.ftv.profilepickersharedlib.domain.Avatar
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.prism.management.callback.ProfileOperationCallback
import com.amazon.prism.management.exceptions.ProfileOperationException
import com.amazon.prism.management.requests.AuthProof
import com.amazon.prism.management.responses.ListAvatarSuggestionsResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class AdultAvatarsCallback(
    private val cont: Continuation<Map<String, List<Avatar>>>,
    private val dataSource: PrismProfileDataSource,
    private val authProof: AuthProof,
    private val requestId: String
) : ProfileOperationCallback<ListAvatarSuggestionsResponse> {

    override fun onSuccess(result: ListAvatarSuggestionsResponse) {
        Log.i(PrismProfileDataSource.TAG, "RequestId: $requestId, Got [${result.avatars.size}] Adult Avatars successfully")
        dataSource.metrics.recordCount(PrismProfileDataSource.TAG, MetricsName.GET_ADULT_AVATARS)
        // Avatars grouped by their theme
        val avatars = result.avatars.groupBy({ it.theme }, {
            dataSource.toDomainModel(it)
        })
        cont.resume(avatars)
    }

    override fun onFailure(error: ProfileOperationException) {
        Log.e(PrismProfileDataSource.TAG, "RequestId: $requestId, Failed to get Adult Avatars!")
        // The caller is resumed with the converted domain error, not the raw
        // ProfileOperationException, and the same error is recorded first.
        val pickerError = dataSource.toDomainModel(error, ProfileDataSource.OperationType.GET_AVATARS)
        dataSource.metrics.recordError(PrismProfileDataSource.TAG, MetricsName.GET_ADULT_AVATARS, pickerError)
        cont.resumeWithException(pickerError)
    }
}
