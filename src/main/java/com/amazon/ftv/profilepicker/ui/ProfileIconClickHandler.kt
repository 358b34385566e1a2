/*
 * Handles a click on a profile icon. The availability check wraps onProfileClick, which logs the
 * click and then asks for a PIN, explains a disabled kids profile, or switches to the profile.
 */
package com.amazon.ftv.profilepicker.ui

import android.content.Intent

import com.amazon.ftv.profilepicker.ui.adapters.ProfileAdapter
import com.amazon.ftv.profilepickersharedlib.Contract.RequestCode
import com.amazon.ftv.profilepickersharedlib.analytics.OptionName

internal class ProfileIconClickHandler(private val fragment: PickerFragment, private val pinIntent: Intent):
    (ProfileAdapter.PickerItem?) -> Unit {
    override fun invoke(profile: ProfileAdapter.PickerItem?) {
        fragment.checkAvailability { onProfileClick(profile) }
    }

    /**
     * The click itself, once the availability check has passed; [PickerItemAvailabilityAction]
     * runs it too.
     */
    fun onProfileClick(profile: ProfileAdapter.PickerItem?) {
        profile?.let {
            fragment.profilePickerScreenAnalytics.trackClick(
                it.iconUuid, OptionName.PROFILE_ICON, fragment.screenUuid, it.position)
        }
        // The lock is checked first, so a locked item reaches the PIN screen even if it is
        // disabled; a null item falls through to switchProfile(null).
        if (profile?.shouldShowLock == true) { //need pin
            // Remembered on the fragment for when the PIN_FOR_SWITCH result returns.
            fragment.pendingActiveProfile = profile
            fragment.startActivityWithLogging("PinActivityForKids", pinIntent, RequestCode.PIN_FOR_SWITCH)
        } else if (profile?.isDisabled == true) { //disabled kidsProfile
            fragment.kidsDisabledFragment.show(fragment.childFragmentManager, InfoFragment::class.java.simpleName)
        } else { // switch activeProfile
            fragment.switchProfile(profile)
        }
    }
}
