/*
 * Runs the add-profile click inside the fragment's availability check. It logs the click when an
 * item is given, then chooses between the PIN screen, a direct add, or the offline dialog.
 */
package com.amazon.ftv.profilepicker.ui

import android.content.Intent

import com.amazon.ftv.profilepicker.ui.adapters.ProfileAdapter
import com.amazon.ftv.profilepickersharedlib.Contract.RequestCode
import com.amazon.ftv.profilepickersharedlib.analytics.OptionName

internal class AddProfileClickHandler(private val fragment: PickerFragment, private val pinIntent: Intent): (ProfileAdapter.PickerItem?) -> Unit {
    override fun invoke(profile: ProfileAdapter.PickerItem?) {
        fragment.checkAvailability {
            profile?.let {
                fragment.profilePickerScreenAnalytics.trackClick(
                    it.iconUuid, OptionName.ADD_PROFILE_BUTTON, fragment.screenUuid, it.position)
            }
            if (fragment.networkStatusDataSource.isNetworkConnected()) {
                //pin
                if (profile?.shouldShowLock == true) {
                    fragment.startActivityWithLogging("PinActivityForKids", pinIntent, RequestCode.PIN_FOR_ADD)
                } else {
                    fragment.addProfile()
                }
            } else {
                fragment.offlineFragment.show(fragment.childFragmentManager, InfoFragment::class.java.simpleName)
            }

        }
    }
}
