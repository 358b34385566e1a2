/*
 * Describes a user-facing error by string resource ids, a code defaulting to P-49999 and a type;
 * the subtitle text always ends with the formatted code string.
 */
package com.amazon.ftv.profilepickersharedlib.domain

import android.content.res.Resources

import com.amazon.ftv.profilepickersharedlib.R
import com.amazon.ftv.profilepickersharedlib.utils.URLUtils

data class Error(
    val titleId: Int,
    val subtitleId: Int,
    val errorCode: String = DEFAULT_CODE,
    val errorType: ErrorType = ErrorType.GENERAL_ERROR
) {
    fun getTitle(resources: Resources): String = resources.getString(titleId)
    /**
     * When URLUtils returns a URL for the subtitle id, that URL fills the subtitle's format
     * argument; otherwise the subtitle resource is used unformatted.
     */
    fun getSubtitle(resources: Resources): String {
        return URLUtils.getUrl(subtitleId)?.let {
            resources.getString(subtitleId, it) + resources.getString(R.string.code, errorCode)
        } ?: (resources.getString(subtitleId) + resources.getString(R.string.code, errorCode))
    }

    companion object{
        private const val DEFAULT_CODE = "P-49999"
    }

    enum class ErrorType{
        GENERAL_ERROR,
        PROGRAM_PROFILE_LIMIT_REACH_ERROR_ADD,
        IDENTITY_GROUP_PROFILE_LIMIT_REACH_ERROR,
        PROGRAM_PROFILE_LIMIT_REACH_ERROR_IMPORT,
        KID_LIMIT_REACH_ERROR,
        DUPLICATE_NAME_ERROR,
    }
}
