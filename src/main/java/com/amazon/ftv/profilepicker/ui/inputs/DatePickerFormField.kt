package com.amazon.ftv.profilepicker.ui.inputs

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import com.amazon.ftv.profilepicker.R
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * A FormField whose keyboard shows a date picker. The hidden input holds epoch milliseconds as
 * text, and the visible text holds a medium-format date.
 */
class DatePickerFormField : FormField {
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        val inputExtras = inputField.getInputExtras(true)
        if (inputExtras != null) {
            /* Bundle is populated with the date picker settings passed to the keyboard */
            inputExtras.putBooleanArray(FormFieldInputExtras.KEYBOARD_ENABLE_PICKERS, booleanArrayOf(true))
            inputExtras.putStringArray(FormFieldInputExtras.KEYBOARD_PICKER_TITLES, arrayOf(context.getString(R.string.birth_date_picker_title)))
            inputExtras.putString(FormFieldInputExtras.KEYBOARD_TYPE, FormFieldInputExtras.LayoutType.DATE_TIME_PICKER)
            inputExtras.putBoolean(FormFieldInputExtras.KEYBOARD_IS_24HOUR_VIEW, false)
            val initialRange = getDefaultRange()
            inputExtras.putLongArray(FormFieldInputExtras.KEYBOARD_DATE_RANGES, initialRange)
            // The picker opens on the range minimum, which is the first element only.
            inputExtras.putLongArray(FormFieldInputExtras.KEYBOARD_INITIAL_DATES, initialRange.sliceArray(0..0))
            // Until the user picks a date, the hidden input carries the minimum timestamp in
            // milliseconds.
            inputField.setText(initialRange[0].toString())
        }
    }

    /**
     * Returns LongArray of two elements in which the first is minimum timestamp acceptable and the second is the maximum.
     *
     * @return Long array within to determine the minimum and maximum BirthDate selectable in the DatePickerFormField.
     * The minimum is January 1st of the year twelve years ago, the maximum is now.
     */
    private fun getDefaultRange(): LongArray {
        val calendar = GregorianCalendar()
        val maxDate = calendar.timeInMillis
        // Month 0 is January. The time of day is kept from now, so for a current year Y the
        // minimum is January 1 of Y minus 12 at the current clock time.
        calendar.set(calendar.get(Calendar.YEAR) - 12, 0, 1)
        return longArrayOf(calendar.timeInMillis, maxDate)
    }

    fun setTime(time: Calendar) {
        formFieldTextView.text = DateFormat.getMediumDateFormat(context).format(time.time)
    }

    /**
     * Overrides FormField's default behavior to convert user's date input to timestamp
     */
    override fun updateInputField() {
        val txt = formFieldTextView.text.toString()
        if(txt.isNotEmpty()) {
            // Parsing uses the current locale's medium format and throws if the text does not
            // match it. Empty text is skipped, so the hidden input keeps its previous value.
            val parsedDate = DateFormat.getMediumDateFormat(context).parse(txt)
            inputField.setText(parsedDate.time.toString())
        }
    }
}
