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

internal class ChildAvatarsCallback(
    private val cont: Continuation<Map<String, List<Avatar>>>,
    private val dataSource: PrismProfileDataSource,
    private val requestId: String,
    private val authProof: AuthProof
) : ProfileOperationCallback<ListAvatarSuggestionsResponse> {

    override fun onSuccess(result: ListAvatarSuggestionsResponse) {
        Log.i(PrismProfileDataSource.TAG, "RequestId: $requestId, Got [${result.avatars.size}] Child Avatars successfully")
        dataSource.metrics.recordCount(PrismProfileDataSource.TAG, MetricsName.GET_KID_AVATARS)
        // Avatars grouped by their theme
        val avatars = result.avatars.groupBy({ it.theme }, {
            dataSource.toDomainModel(it)
        })
        cont.resume(avatars)
    }

    override fun onFailure(error: ProfileOperationException) {
        Log.e(PrismProfileDataSource.TAG, "RequestId: $requestId, Failed to get Child Avatars!")
        // Child avatar failures use the same GET_AVATARS operation type as adult ones; only the
        // metric name tells the two apart.
        val pickerError = dataSource.toDomainModel(error, ProfileDataSource.OperationType.GET_AVATARS)
        dataSource.metrics.recordError(PrismProfileDataSource.TAG, MetricsName.GET_KID_AVATARS, pickerError)
        cont.resumeWithException(pickerError)
    }
}
