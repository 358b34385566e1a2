/*
 * Pairs each image format with its extension string; only PNG exists.
 */
package com.amazon.ftv.profilepickersharedlib.utils

enum class ImageFormat(val format: String) {
    PNG("png")
}
