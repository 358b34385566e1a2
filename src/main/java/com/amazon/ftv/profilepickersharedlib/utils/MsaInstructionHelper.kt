package com.amazon.ftv.profilepickersharedlib.utils

/**
 * Construct an MSA image URL from a base image URL and a list of instructions.
 *
 * URL template:
 * [IMAGE_PREFIX].[_INSTRUCTION_LIST].[IMAGE_EXTENSION]
 */
class MsaInstructionHelper(
    baseUrl: String
) {
    /**
     * Accumulates the MSA URL. Url parameters must be added before calling build to apply.
     */
    private val stringBuilder: StringBuilder =
        StringBuilder(baseUrl.substringBeforeLast(DELIMITER))
            .append(DELIMITER)

    /**
     * The URL is split at the last ".": for "a/img.jpg" the builder holds "a/img." and this holds
     * "jpg". With no "." in the URL, both halves are the whole URL.
     */
    private var imageExtension: String = baseUrl.substringAfterLast(DELIMITER)

    fun scaleUpX(
        pixel: Int
    ): MsaInstructionHelper {
        // Each instruction starts with "_" and is kept in call order, e.g. scaleUpX(300) appends
        // "_UX300".
        stringBuilder.append(PARAMETER_SEPARATOR)
            .append(UPSCALE_X_KEYWORD).append(pixel)
        return this
    }

    fun scaleUpY(
        pixel: Int
    ): MsaInstructionHelper {
        stringBuilder.append(PARAMETER_SEPARATOR)
            .append(UPSCALE_Y_KEYWORD).append(pixel)
        return this
    }

    fun withFormatOverride(
        format: String
    ): MsaInstructionHelper {
        stringBuilder.append(PARAMETER_SEPARATOR).append(FORMAT_OVERRIDE_KEYWORD).append(format)
        // Record the format change so build() uses it as the image extension.
        imageExtension = format
        return this
    }

    fun withRoundCorners(
        radius: Int,
        borderWidth: Int = ROUND_CORNER_DEFAULT_BORDER_WIDTH_PIXEL
    ): MsaInstructionHelper {
        // With radius 8 and the default border of 1, this appends "_RO8,1," followed by the fixed
        // tail of the template.
        stringBuilder.append(PARAMETER_SEPARATOR)
            .append(ROUND_CORNERS_WITH_TRANSPARENT_BORDER.format(radius, borderWidth))
        return this
    }

    fun crop(
        xOffset: Int,
        yOffset: Int,
        width: Int,
        height: Int
    ): MsaInstructionHelper {
        // crop(10, 20, 300, 200) appends "_CR10,20,300,200".
        stringBuilder.append(PARAMETER_SEPARATOR)
            .append(CROP_KEYWORD).append(xOffset).append(COMMA).append(yOffset).append(COMMA)
            .append(width).append(COMMA).append(height)
        return this
    }

    fun scaleToRectangle(
        width: Int,
        height: Int
    ): MsaInstructionHelper {
        stringBuilder.append(PARAMETER_SEPARATOR).append(SCALE_TO_RECTANGLE_KEYWORD).append(width)
            .append(COMMA).append(height)
        return this
    }

    /**
     * Synthesized MSA URL is final and cannot be modified with additional parameters once this
     * method completes.
     */
    fun build(): String {
        // A trailing "." means no instruction was appended since construction. Example:
        // "a/img.jpg" with scaleUpX(300) and withFormatOverride("png") builds
        // "a/img._UX300_FMpng_.png".
        return if (stringBuilder.last().toString() == DELIMITER) {
            /**
             * First scenario:
             * No new instructions added. Since the underlying url ends with delimiter, add the
             * image extension.
             */
            stringBuilder.append(imageExtension).toString()
        } else {
            /**
             * Second scenario:
             * Instructions were appended, so close the instruction list with a separator and a
             * delimiter before adding the image extension.
             */
            stringBuilder.append(PARAMETER_SEPARATOR).append(DELIMITER).append(imageExtension)
                .toString()
        }
    }

    companion object {
        const val ROUND_CORNER_DEFAULT_BORDER_WIDTH_PIXEL = 1

        private const val PARAMETER_SEPARATOR = "_"
        private const val DELIMITER = "."
        private const val UPSCALE_X_KEYWORD = "UX"
        private const val UPSCALE_Y_KEYWORD = "UY"
        private const val FORMAT_OVERRIDE_KEYWORD = "FM"
        private const val CROP_KEYWORD = "CR"
        private const val SCALE_TO_RECTANGLE_KEYWORD = "SR"
        private const val COMMA = ","

        /**
         * The radius fills %s and the border width fills %d. All other values are fixed.
         */
        private const val ROUND_CORNERS_WITH_TRANSPARENT_BORDER =
            "RO%s,%d,0,0,0,0,0,0,0,0,15"
    }
}
