package com.amazon.ftv.profilepicker.ui

import com.amazon.ftv.profilepicker.ui.adapters.ProfileAdapter.PickerItem

/**
 * Runs the profile click of [ProfileIconClickHandler] for one item, with the handler's fragment and
 * PIN intent, once the availability check has passed.
 */
internal class PickerItemAvailabilityAction(
    private val handler: PickerItemSelectedHandler,
    private val item: PickerItem?
) : () -> Unit {
    override fun invoke() =
        ProfileIconClickHandler(handler.fragment, handler.pinIntent).onProfileClick(item)
}
