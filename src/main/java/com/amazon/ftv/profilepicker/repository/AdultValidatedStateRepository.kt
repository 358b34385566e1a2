/*
 * Passes the adult-validated state query straight to its data source, with no caching or error
 * handling.
 */
package com.amazon.ftv.profilepicker.repository

import com.amazon.ftv.profilepicker.datasources.AdultValidatedStateDataSource

class AdultValidatedStateRepository(
    private val adultValidatedStateDataSource: AdultValidatedStateDataSource
) {

    fun isAdultValidated() =
        adultValidatedStateDataSource.getAdultValidatedState()
}
