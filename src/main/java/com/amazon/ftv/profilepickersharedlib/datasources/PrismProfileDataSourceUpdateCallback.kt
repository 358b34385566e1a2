package com.amazon.ftv.profilepickersharedlib.datasources

import android.util.Log
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.prism.management.callback.ProfileOperationCallback
import com.amazon.prism.management.exceptions.ProfileOperationException
import com.amazon.prism.management.requests.AuthProof
import com.amazon.prism.management.responses.UpdateProfileResponse
import java.util.Calendar
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Implementation of the Prism SDK's ProfileOperationCallback for update operations.
 *
 * This class handles the response of a profile update and resumes the waiting
 * coroutine with the updated profile ID or the failure.
 *
 * @property cont Kotlin continuation to resume with the result
 * @property dataSource Parent PrismProfileDataSource for error conversion and metrics
 * @property requestId Unique request identifier for logging
 * @property authProof Authentication proof for the operation
 * @property pid Profile ID being updated
 * @property name New profile name
 * @property avatarId New avatar ID
 * @property birthDate User's birth date
 *
 * @see ProfileOperationCallback Prism SDK callback interface
 */
class PrismProfileDataSourceUpdateCallback(
    private val cont: Continuation<String>,
    private val dataSource: PrismProfileDataSource,
    private val requestId: String,
    private val authProof: AuthProof,
    private val pid: String,
    private val name: String,
    private val avatarId: String,
    private val birthDate: Calendar?,
) : ProfileOperationCallback<UpdateProfileResponse> {
    /**
     * Handles successful update operation.
     *
     * Logs success, records metrics, and resumes the continuation with
     * the updated profile ID.
     *
     * @param result The update response containing the updated profile ID
     */
    override fun onSuccess(result: UpdateProfileResponse) {
        Log.i(PrismProfileDataSource.TAG, "RequestId: $requestId, Profile updated successfully")
        dataSource.metrics.recordCount(PrismProfileDataSource.TAG, MetricsName.UPDATE_PROFILE)
        // The caller gets updatedProfileId from the response, not the pid it sent. Resuming stays
        // last so the metric is counted first.
        cont.resume(result.updatedProfileId)
    }

    /**
     * Handles update operation failure.
     *
     * Logs the failure, records metrics with the original exception, and resumes the
     * continuation with the converted failure exception.
     *
     * @param error The failure exception from Prism SDK
     */
    override fun onFailure(error: ProfileOperationException) {
        Log.i(PrismProfileDataSource.TAG, "RequestId: $requestId, Failed to update profile")
        // Unlike the import and unenroll callbacks, the metric here gets the raw SDK exception,
        // recorded before any conversion takes place.
        dataSource.metrics.recordError(PrismProfileDataSource.TAG, MetricsName.UPDATE_PROFILE, error)
        // Only this converted exception, tagged with UPDATE, reaches the suspended caller.
        val result = dataSource.toDomainModel(error, ProfileDataSource.OperationType.UPDATE)
        cont.resumeWithException(result)
    }
}
