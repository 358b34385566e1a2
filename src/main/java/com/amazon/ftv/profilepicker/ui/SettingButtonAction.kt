/*
 * Handles the profile-settings button on the picker fragment. It first tracks the click, then
 * reads whether the current account is a kid account.
 */
package com.amazon.ftv.profilepicker.ui

import com.amazon.ftv.profilepicker.analytics.ProfilePickerScreenAnalytics
import com.amazon.ftv.profilepickersharedlib.Contract.RequestCode
import com.amazon.ftv.profilepickersharedlib.analytics.OptionName

class SettingButtonAction(private val listener: SettingButtonClickListener) : () -> Unit {
    override fun invoke() {
        listener.fragment.run {
            profilePickerScreenAnalytics.trackClick(
                profileSettingsBtnUuid,
                OptionName.PROFILE_SETTINGS_BUTTON,
                screenUuid,
                ProfilePickerScreenAnalytics.DEFAULT_POSITION
            )
            // A null or unset LiveData value counts as not a kid.
            val isKid = viewModel.isCurrentAccountKid.value == true
            // The lock check comes first. When it is enabled, the PIN screen opens, and the
            // request code records which settings screen should follow once the PIN result comes
            // back.
            if (isLockEnabled()) {
                startActivityWithLogging(
                    "PinActivityForKids",
                    kidsOperation.pinActivityIntent,
                    if (isKid) RequestCode.PIN_FOR_SETTING else RequestCode.PIN_FOR_DEVICE_SETTING
                )
            } else if (isKid) {
                openKidsSetting()
            } else {
                openDeviceSetting()
            }
        }
    }
}
