/*
 * Checks Error.getSubtitle against the app's resources: the subtitle string is resolved, a manage
 * URL is filled in where the string has one, and the code is always appended as "(Code: …)".
 */
package com.amazon.ftv.profilepickersharedlib.domain

import com.amazon.ftv.profilepickersharedlib.R
import com.amazon.ftv.profilepickersharedlib.datasources.PrismErrorCodeMapper
import com.amazon.ftv.profilepickersharedlib.datasources.ProfileDataSource.OperationType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ErrorTest {
    @Test
    fun subtitleShowsTheManageUrlWhereItHasOneAndAlwaysTheCode() {
        val resources = RuntimeEnvironment.getApplication().resources
        val kidLimit = PrismErrorCodeMapper().map("P-41200", OperationType.CREATE)
        assertEquals("Manage your household at https://www.amazon.com/myh/households (Code: P-41200)", kidLimit.getSubtitle(resources))
        // An Error built from only a title and a subtitle carries the general code P-49999.
        assertEquals("Please try again later. (Code: P-49999)", Error(R.string.general_error_title, R.string.general_error_subtitle).getSubtitle(resources))
    }
}
