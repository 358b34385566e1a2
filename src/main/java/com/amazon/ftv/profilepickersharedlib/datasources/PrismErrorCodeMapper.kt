/*
 * Turns a backend error code and the operation that failed into an Error that carries a title and
 * subtitle string resource pair, plus a specific error type for some known codes. The message
 * lookup falls through three levels: a message for the code, then a message for the operation,
 * then the general message. All lookup tables are fixed companion maps, so the mapper holds no
 * state of its own.
 */
package com.amazon.ftv.profilepickersharedlib.datasources

import com.amazon.ftv.profilepickersharedlib.R
import com.amazon.ftv.profilepickersharedlib.domain.Error

class PrismErrorCodeMapper {

    companion object {
        /**
         * The last fallback, used when the code is null or when neither the code nor the operation
         * has an entry.
         */
        private val GENERAL_ERROR_PAIR = Pair(R.string.general_error_title, R.string.general_error_subtitle)

        // Error codes
        private const val KID_LIMIT_REACH_ERROR = "P-41200"
        private const val PROGRAM_PROFILE_LIMIT_REACH_ERROR_ADD = "P-21401"
        private const val PROGRAM_PROFILE_LIMIT_REACH_ERROR_IMPORT = "P-21403"
        private const val IDENTITY_GROUP_PROFILE_LIMIT_REACH_ERROR = "P-21402"
        private const val DUPLICATE_NAME_ERROR = "P-21107"
        private const val ZENO_INVALID_NAME_ERROR = "P-21114"
        private const val PRISM_INVALID_NAME_ERROR = "P-1012"

        /**
         * Several codes share one message pair: both program profile limit codes use the same
         * strings, and so do both invalid name codes.
         */
        private val ERROR_MESSAGE_RESOURCE_ID_BY_ERROR_CODE = mapOf(
            PROGRAM_PROFILE_LIMIT_REACH_ERROR_ADD to Pair(R.string.program_profile_limit_error_title, R.string.program_profile_limit_error_subtitle),
            IDENTITY_GROUP_PROFILE_LIMIT_REACH_ERROR to Pair(R.string.amazon_profile_limit_error_title, R.string.amazon_profile_limit_error_subtitle),
            PROGRAM_PROFILE_LIMIT_REACH_ERROR_IMPORT to Pair(R.string.program_profile_limit_error_title, R.string.program_profile_limit_error_subtitle),
            KID_LIMIT_REACH_ERROR to Pair(R.string.kid_profile_limit_error_title, R.string.kid_profile_limit_error_subtitle),
            DUPLICATE_NAME_ERROR to Pair(R.string.duplicate_profile_name_error_title, R.string.duplicate_profile_name_error_subtitle),
            ZENO_INVALID_NAME_ERROR to Pair(R.string.invalid_name_error_title, R.string.invalid_name_error_subtitle),
            PRISM_INVALID_NAME_ERROR to Pair(R.string.invalid_name_error_title, R.string.invalid_name_error_subtitle)
        )

        /**
         * Lists only five of the seven codes above, so the two invalid name codes get
         * GENERAL_ERROR as their type even though they have their own message.
         */
        private val ERROR_TYPE_BY_ERROR_CODE = mapOf(
            PROGRAM_PROFILE_LIMIT_REACH_ERROR_ADD to Error.ErrorType.PROGRAM_PROFILE_LIMIT_REACH_ERROR_ADD,
            IDENTITY_GROUP_PROFILE_LIMIT_REACH_ERROR to Error.ErrorType.IDENTITY_GROUP_PROFILE_LIMIT_REACH_ERROR,
            PROGRAM_PROFILE_LIMIT_REACH_ERROR_IMPORT to Error.ErrorType.PROGRAM_PROFILE_LIMIT_REACH_ERROR_IMPORT,
            KID_LIMIT_REACH_ERROR to Error.ErrorType.KID_LIMIT_REACH_ERROR,
            DUPLICATE_NAME_ERROR to Error.ErrorType.DUPLICATE_NAME_ERROR
        )

        /**
         * An operation type not listed here falls through to GENERAL_ERROR_PAIR.
         */
        private val GENERAL_OPERATION_ERROR = mapOf(
            ProfileDataSource.OperationType.CREATE to Pair(R.string.profile_add_error_title, R.string.profile_add_error_subtitle),
            ProfileDataSource.OperationType.UPDATE to Pair(R.string.profile_update_error_title, R.string.profile_update_error_subtitle),
            ProfileDataSource.OperationType.UNENROLL to Pair(R.string.profile_unenroll_error_title, R.string.profile_unenroll_error_subtitle),
            ProfileDataSource.OperationType.IMPORT to Pair(R.string.profile_add_error_title, R.string.profile_add_error_subtitle),
            ProfileDataSource.OperationType.GET_ENROLLED_PROFILES to Pair(R.string.profile_retrieve_error_title, R.string.profile_retrieve_error_subtitle),
            ProfileDataSource.OperationType.GET_AVATARS to Pair(R.string.avatar_retrieve_error_title, R.string.avatar_retrieve_error_subtitle),
            ProfileDataSource.OperationType.GET_PROFILE to Pair(R.string.profile_display_error_title, R.string.profile_display_error_subtitle),
            ProfileDataSource.OperationType.GET_SUGGESTED_PROFILES to Pair(R.string.profile_retrieve_error_title, R.string.profile_retrieve_error_subtitle)
        )
    }

    /**
     * Example: code "P-21107" with UPDATE gives the duplicate name strings and
     * DUPLICATE_NAME_ERROR. An unlisted code "X" with UPDATE gives the update strings, keeps "X"
     * and gets GENERAL_ERROR. A null code gives the general strings with no code, whatever the
     * operation.
     */
    fun map(errorCode: String?, operationType: ProfileDataSource.OperationType): Error {
        return (errorCode?.let { errorCodeVal ->
            ERROR_MESSAGE_RESOURCE_ID_BY_ERROR_CODE[errorCodeVal]?.let {
                toError(it, errorCodeVal)
            } ?: GENERAL_OPERATION_ERROR[operationType]?.let {
                toError(it, errorCodeVal)
            } ?: toError(GENERAL_ERROR_PAIR, null)
        } ?: toError(GENERAL_ERROR_PAIR, null))
    }

    /**
     * A non-null code gives the four-argument Error, with the type defaulting to GENERAL_ERROR for
     * unlisted codes. A null code uses the two-argument constructor, which passes no code or type.
     */
    private fun toError(pair: Pair<Int, Int>, errorCode: String?): Error {
        return errorCode?.let { Error(pair.first, pair.second, errorCode, ERROR_TYPE_BY_ERROR_CODE[errorCode]
                ?: Error.ErrorType.GENERAL_ERROR) } ?: Error(pair.first, pair.second)
    }
}
