package com.amazon.ftv.profilepickersharedlib.domain

/**
 * Exception thrown for failed Profile Picker integration operations with an error code.
 */
class ProfilePickerOperationException(
    override val message: String?,
    val errorCode: Int?,
    val subErrorCode: String?,
    val error: Error
) : RuntimeException()
