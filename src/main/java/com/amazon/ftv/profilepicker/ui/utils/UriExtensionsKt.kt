package com.amazon.ftv.profilepicker.ui.utils

import android.net.Uri
import com.amazon.ftv.profilepickersharedlib.utils.withMSAParameters

/**
 * Convert Uri to String with MSA parameters
 */
fun Uri?.toStringWithMsaParametersOrEmpty(pixel: Int, format: String): String {
    // A null Uri gives an empty string, and withMSAParameters is not called.
    return this?.run { toString().withMSAParameters(pixel, format) } ?: ""
}

/**
 * Convert Uri to String with MSA parameters along with horizontalPadding and verticalPadding
 */
fun Uri?.toStringWithMsaParametersOrEmpty(pixel: Int, horizontalPadding: Int, verticalPadding: Int, format: String): String {
    // The padding goes after format here, unlike the order in this function's signature. A null
    // Uri still gives an empty string.
    return this?.run { toString().withMSAParameters(pixel, format, horizontalPadding, verticalPadding) } ?: ""
}
