/*
 * Sends settings-button clicks through the fragment's availability check before
 * SettingButtonAction runs.
 */
package com.amazon.ftv.profilepicker.ui

import android.view.View

class SettingButtonClickListener(val fragment: PickerFragment) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.checkAvailability(SettingButtonAction(this))
}
