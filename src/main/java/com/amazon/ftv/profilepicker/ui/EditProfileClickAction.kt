/*
 * Performs the edit-button click for one item, using the fragment and PIN intent held by the given
 * EditProfileClickHandler. Unlike the add and icon clicks, it runs no availability check itself.
 */
package com.amazon.ftv.profilepicker.ui

import com.amazon.ftv.profilepicker.ui.adapters.ProfileAdapter
import com.amazon.ftv.profilepickersharedlib.Contract.RequestCode
import com.amazon.ftv.profilepickersharedlib.analytics.OptionName

internal class EditProfileClickAction(private val handler: EditProfileClickHandler, private val item: ProfileAdapter.PickerItem?):
    () -> Unit {

    override fun invoke() {
        if (item != null) {
            handler.fragment.profilePickerScreenAnalytics.trackClick(
                item.editButtonUuid, OptionName.EDIT_PROFILE_BUTTON, handler.fragment.screenUuid, item.position)
        }
        if (handler.fragment.networkStatusDataSource.isNetworkConnected()) {
            // The lock setting is checked before the disabled flag, so with the lock on even a
            // disabled item goes to the PIN screen.
            if (handler.fragment.isLockEnabled()) { //lock edit mode
                // Kept on the fragment because the PIN activity's result arrives later, carrying
                // only the PIN_FOR_EDIT request code.
                handler.fragment.pendingActiveProfile = item
                handler.fragment.startActivityWithLogging("PinActivityForKids", handler.pinIntent, RequestCode.PIN_FOR_EDIT)
            } else  if (item?.isDisabled == true) {
                handler.fragment.kidsDisabledFragment.show(handler.fragment.childFragmentManager, InfoFragment::class.java.simpleName)
            } else {
                handler.fragment.editProfile(item)
            }
        } else {
            handler.fragment.offlineFragment.show(handler.fragment.childFragmentManager, InfoFragment::class.java.simpleName)
        }
    }
}
