/*
 * Bundle keys and values written into an EditText's input extras for the keyboard to read.
 * FormField sets the label, and DatePickerFormField sets the picker, range and layout type.
 */
package com.amazon.ftv.profilepicker.ui.inputs

object FormFieldInputExtras {
    const val KEYBOARD_TYPE = "keyboardType"
    const val KEYBOARD_ENABLE_PICKERS = "enablePicker"
    const val KEYBOARD_PICKER_TITLES = "pickerTitle"
    const val KEYBOARD_LABEL = "label"
    const val KEYBOARD_DATE_RANGES = "dateRanges"
    const val KEYBOARD_INITIAL_DATES = "initialDates"
    const val KEYBOARD_IS_24HOUR_VIEW = "is24HourView"

    object LayoutType {
        const val DATE_TIME_PICKER = "DATE_TIME_PICKER"
    }
}
