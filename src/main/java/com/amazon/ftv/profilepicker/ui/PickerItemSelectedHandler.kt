/*
 * Wraps a selected picker item, which may be null, with this handler in an action and hands it to
 * the fragment's availability check.
 */
package com.amazon.ftv.profilepicker.ui

import android.content.Intent

import com.amazon.ftv.profilepicker.ui.adapters.ProfileAdapter.PickerItem

class PickerItemSelectedHandler(
    val fragment: PickerFragment,
    val pinIntent: Intent
) : (PickerItem?) -> Unit {
    override fun invoke(pickerItem: PickerItem?) = fragment.checkAvailability(
        PickerItemAvailabilityAction(this, pickerItem)
    )
}
