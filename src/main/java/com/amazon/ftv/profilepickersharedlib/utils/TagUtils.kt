package com.amazon.ftv.profilepickersharedlib.utils

/**
 * Max length for tags, used with logging utilities.
 */
private const val MAX_TAG_LENGTH = 23

/**
 * Ensures that the tag length does not exceed the maximum length allowed.
 *
 * @return a tag within the allowed limits
 */
fun safeTag(tag: String): String {
    // Truncate tag if it is too long
    return if (tag.length > MAX_TAG_LENGTH) {
        // Only the first 23 characters are kept. Tags of 23 or fewer pass through unchanged.
        tag.substring(0, MAX_TAG_LENGTH)
    } else {
        tag
    }
}

/**
 * The same truncation, called on the tag itself.
 */
@JvmName("safeTagOf")
fun String.safeTag(): String = safeTag(this)
