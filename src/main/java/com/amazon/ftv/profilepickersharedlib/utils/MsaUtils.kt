/*
 * String extensions that turn a base image URL into an MSA URL by chaining MsaInstructionHelper
 * steps: upscale both axes to the target size, optionally fit a padded rectangle, then override
 * the format, which also replaces the URL's extension.
 */
package com.amazon.ftv.profilepickersharedlib.utils

/**
 * Construct an MSA image URL from this base image URL.
 *
 * URL template:
 * [IMAGE_PREFIX].[_INSTRUCTION_LIST].[IMAGE_EXTENSION]
 */
fun String.withMSAParameters(targetPixel: Int, format: String): String {
    return MsaInstructionHelper(this)
        .scaleUpX(targetPixel)
        .scaleUpY(targetPixel)
        .withFormatOverride(format)
        .build()
}

fun String.withMSAParameters(
    targetPixel: Int,
    format: String,
    horizontalPadding: Int,
    verticalPadding: Int
): String {
    // Padding counts on both edges: target 100 with horizontal 10 and vertical 5 gives a 120 by
    // 110 rectangle.
    return MsaInstructionHelper(this)
        .scaleUpX(targetPixel)
        .scaleUpY(targetPixel)
        .scaleToRectangle(targetPixel + (horizontalPadding * 2), targetPixel + (verticalPadding * 2))
        .withFormatOverride(format)
        .build()
}
