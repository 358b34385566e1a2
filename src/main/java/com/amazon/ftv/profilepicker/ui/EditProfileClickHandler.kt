package com.amazon.ftv.profilepicker.ui

import android.content.Intent

import com.amazon.ftv.profilepicker.ui.adapters.ProfileAdapter

/**
 * The edit icon's callback: the edit of the item runs through the fragment's availability check.
 */
internal class EditProfileClickHandler(val fragment: PickerFragment, val pinIntent: Intent) :
    (ProfileAdapter.PickerItem?) -> Unit {
    override fun invoke(item: ProfileAdapter.PickerItem?) =
        fragment.checkAvailability(EditProfileClickAction(this, item))
}
