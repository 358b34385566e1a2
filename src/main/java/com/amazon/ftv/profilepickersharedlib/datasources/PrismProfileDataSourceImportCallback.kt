package com.amazon.ftv.profilepickersharedlib.datasources

import android.util.Log
import com.amazon.ftv.profilepickersharedlib.domain.Avatar
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.prism.management.callback.ProfileOperationCallback
import com.amazon.prism.management.exceptions.ProfileOperationException
import com.amazon.prism.management.requests.AuthProof
import com.amazon.prism.management.responses.UpdateAndEnrollProfileResponse
import java.util.Calendar
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Implementation of the Prism SDK's ProfileOperationCallback for import operations.
 *
 * This class handles the response of a profile import and resumes the waiting
 * coroutine with the enrolled profile ID or the failure.
 *
 * @property cont Kotlin continuation to resume with the result
 * @property dataSource Parent PrismProfileDataSource for error conversion and metrics
 * @property birthDate User's birth date
 * @property requestId Unique request identifier for logging
 * @property authProof Authentication proof for the operation
 * @property avatar Avatar of the profile being imported
 * @property pid Profile ID of the profile being imported
 * @property name Display name of the profile being imported
 *
 * @see ProfileOperationCallback Prism SDK callback interface
 */
class PrismProfileDataSourceImportCallback(
    private val cont: Continuation<String>,
    private val dataSource: PrismProfileDataSource,
    private val birthDate: Calendar?,
    private val requestId: String,
    private val authProof: AuthProof,
    private val avatar: Avatar,
    private val pid: String,
    private val name: String,
) : ProfileOperationCallback<UpdateAndEnrollProfileResponse> {
    /**
     * Handles successful import operation.
     *
     * Logs success, records metrics, and resumes the continuation with
     * the enrolled profile ID.
     *
     * @param result The import response containing the enrolled profile ID
     */
    override fun onSuccess(result: UpdateAndEnrollProfileResponse) {
        // Logging and the metric run before the continuation is resumed, so both are recorded
        // before the suspended caller carries on.
        Log.i(PrismProfileDataSource.TAG, "RequestId: $requestId, Profile imported successfully")
        dataSource.metrics.recordCount(PrismProfileDataSource.TAG, MetricsName.IMPORT_PROFILE)
        // Resuming is the last step and must happen once per operation, because a continuation
        // cannot be resumed twice. The caller gets the enrolled ID from the response, not the pid
        // that was passed in.
        cont.resume(result.enrolledProfileId)
    }

    /**
     * Handles import operation failure.
     *
     * Logs error, converts exception, records metrics, and resumes the
     * continuation with the failure exception.
     *
     * @param error The failure exception from Prism SDK
     */
    override fun onFailure(error: ProfileOperationException) {
        Log.e(PrismProfileDataSource.TAG, "RequestId: $requestId, Failed to import profile")
        // Conversion comes first, so the error metric records the same domain exception the caller
        // will receive.
        val result = dataSource.toDomainModel(error, ProfileDataSource.OperationType.IMPORT)
        dataSource.metrics.recordError(PrismProfileDataSource.TAG, MetricsName.IMPORT_PROFILE, result)
        // The suspended call throws this converted exception, not the ProfileOperationException
        // from the SDK.
        cont.resumeWithException(result)
    }
}
