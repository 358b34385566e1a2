/*
 * Converts a BirthDate to and from Calendar and JSONObject; month strings are 1-based while
 * Calendar months are 0-based, so both Calendar conversions shift the month by one.
 */
@file:JvmName("BirthDateKt")

package com.amazon.ftv.profilepickersharedlib.domain

import java.util.Calendar
import java.util.GregorianCalendar

import org.json.JSONObject

/**
 * Example: month "3" becomes Calendar.MONTH 2; toInt throws on any non-numeric field.
 */
fun BirthDate.toCalendar(): Calendar = GregorianCalendar(year.toInt(), month.toInt() - 1, day.toInt())

fun Calendar.toBirthDate() = BirthDate(
    get(Calendar.YEAR).toString(),
    (get(Calendar.MONTH) + 1).toString(),
    get(Calendar.DAY_OF_MONTH).toString()
)

fun JSONObject.toBirthDate() = BirthDate(
    getString(BirthDate.JSON_KEY_YEAR),
    getString(BirthDate.JSON_KEY_MONTH),
    getString(BirthDate.JSON_KEY_DAY)
)

fun BirthDate.toJSONObject() = JSONObject().apply {
    put(BirthDate.JSON_KEY_YEAR, year)
    put(BirthDate.JSON_KEY_MONTH, month)
    put(BirthDate.JSON_KEY_DAY, day)
}
