/*
 * Holds a birth date as year, month and day strings, plus their JSON keys.
 */
package com.amazon.ftv.profilepickersharedlib.domain

data class BirthDate(val year: String, val month: String, val day: String) {
    companion object {
        const val JSON_KEY_YEAR = "year"
        const val JSON_KEY_MONTH = "month"
        const val JSON_KEY_DAY = "day"
    }
}
