/*
 * Checks how PrismErrorCodeMapper turns a profile-service error code and an operation type into an
 * Error made of title string, subtitle string, code and type. A known code picks its own strings
 * and type. An unknown code falls back to the operation's strings with the general type, and a
 * null code gives the general error. Only resource ids are compared, so the test runs without
 * Robolectric.
 */
package com.amazon.ftv.profilepickersharedlib.datasources

import com.amazon.ftv.profilepickersharedlib.R
import com.amazon.ftv.profilepickersharedlib.datasources.ProfileDataSource.OperationType
import com.amazon.ftv.profilepickersharedlib.domain.Error
import com.amazon.ftv.profilepickersharedlib.domain.Error.ErrorType
import org.junit.Assert.assertEquals
import org.junit.Test

class PrismErrorCodeMapperTest {
    private val mapper = PrismErrorCodeMapper()

    @Test
    fun serviceCodesMapToTheirOwnStringsAndTypes() {
        // The add and import limit codes share their strings but not their types.
        assertEquals(
            Error(R.string.program_profile_limit_error_title, R.string.program_profile_limit_error_subtitle, "P-21403", ErrorType.PROGRAM_PROFILE_LIMIT_REACH_ERROR_IMPORT),
            mapper.map("P-21403", OperationType.IMPORT)
        )
        // The service's invalid-name code has strings of its own and no type of its own.
        assertEquals(
            Error(R.string.invalid_name_error_title, R.string.invalid_name_error_subtitle, "P-1012", ErrorType.GENERAL_ERROR),
            mapper.map("P-1012", OperationType.CREATE)
        )
    }

    @Test
    fun unknownCodeFallsBackToTheOperationAndNoCodeToTheGeneralError() {
        // P-1014 has no entry of its own, so UPDATE's strings are used and the code is kept.
        assertEquals(
            Error(R.string.profile_update_error_title, R.string.profile_update_error_subtitle, "P-1014", ErrorType.GENERAL_ERROR),
            mapper.map("P-1014", OperationType.UPDATE)
        )
        assertEquals(Error(R.string.general_error_title, R.string.general_error_subtitle, "P-49999"), mapper.map(null, OperationType.UPDATE))
    }
}
