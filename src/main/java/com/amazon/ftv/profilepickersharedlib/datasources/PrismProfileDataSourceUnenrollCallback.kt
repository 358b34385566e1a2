package com.amazon.ftv.profilepickersharedlib.datasources

import android.util.Log
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.prism.management.callback.ProfileOperationCallback
import com.amazon.prism.management.exceptions.ProfileOperationException
import com.amazon.prism.management.requests.AuthProof
import com.amazon.prism.management.responses.UnenrollProfileResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Implementation of the Prism SDK's ProfileOperationCallback for unenroll operations.
 *
 * This class handles the response of a profile removal and resumes the waiting
 * coroutine with completion or the failure.
 *
 * @property cont Kotlin continuation to resume with the result
 * @property dataSource Parent PrismProfileDataSource for error conversion and metrics
 * @property authProof Authentication proof for the operation
 * @property requestId Unique request identifier for logging
 * @property pid Profile ID of the profile being removed
 *
 * @see ProfileOperationCallback Prism SDK callback interface
 */
class PrismProfileDataSourceUnenrollCallback(
    private val cont: Continuation<Unit>,
    private val dataSource: PrismProfileDataSource,
    private val authProof: AuthProof,
    private val requestId: String,
    private val pid: String,
) : ProfileOperationCallback<UnenrollProfileResponse> {
    /**
     * Handles successful unenroll operation.
     *
     * Logs success, records metrics, and resumes the continuation to indicate
     * successful completion.
     *
     * @param result The unenroll response
     */
    override fun onSuccess(result: UnenrollProfileResponse) {
        Log.i(PrismProfileDataSource.TAG, "RequestId: $requestId, Profile removed successfully")
        // The metric name is REMOVE_PROFILE, while the conversion below uses
        // OperationType.UNENROLL. Keep both names in mind when matching metrics to operations.
        dataSource.metrics.recordCount(PrismProfileDataSource.TAG, MetricsName.REMOVE_PROFILE)
        // Unenroll returns nothing to the caller, and the response object is not read.
        cont.resume(Unit)
    }

    /**
     * Handles unenroll operation failure.
     *
     * Logs error, converts exception, records metrics, and resumes the
     * continuation with the failure exception.
     *
     * @param error The failure exception from Prism SDK
     */
    override fun onFailure(error: ProfileOperationException) {
        Log.e(PrismProfileDataSource.TAG, "RequestId: $requestId, Failed to remove profile")
        // Conversion comes before recording, so the error metric gets the same exception the
        // caller receives.
        val result = dataSource.toDomainModel(error, ProfileDataSource.OperationType.UNENROLL)
        dataSource.metrics.recordError(PrismProfileDataSource.TAG, MetricsName.REMOVE_PROFILE, result)
        // This is the last step, and nothing may resume the continuation after it.
        cont.resumeWithException(result)
    }
}
