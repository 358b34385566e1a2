/*
 * Reacts to each state of the profile-list resource. Loading shows the spinner and empties the
 * list. An error closes the boot animation, passes the error to the view model and empties the
 * list. Success fills the adapter and picks a profile to focus: the fragment's requestFocusPid if
 * set, else the stored active profile, else the first default profile, which is then saved as
 * active. Success also reports the first list build time once, and logs an appear event whenever
 * the profile count changes.
 */
package com.amazon.ftv.profilepicker.ui

import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.network.Resource
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import com.amazon.ftv.profilepickersharedlib.perf.PerfReporter
import com.amazon.ftv.profilepickersharedlib.utils.TimeUtils

import kotlinx.coroutines.launch

internal class ProfileListObserver(val fragment : PickerFragment) : Observer<Resource<List<Profile>>> {
    override fun onChanged(resource: Resource<List<Profile>>?) {
        when (resource) {
            is Resource.Loading -> {
                fragment.progressBar.visibility = View.VISIBLE
                fragment.listAdapter.clear()
            }
            is Resource.Success -> {
                fragment.closeBootAnimation()

                fragment.progressBar.visibility = View.GONE
                val data = resource.data
                val isLockEnabled = fragment.isLockEnabled()
                val isKidsModeSupported = fragment.viewModel.isKidsModeSupported.value?: false
                val profileAppearAnimDuration = fragment.resources.getInteger(R.integer.profile_screen_item_translation_duration_ms).toLong()

                var profileNumber = data.size
                val delayPerItem = fragment.resources.getInteger(R.integer.profile_list_item_delay_ms).toLong()

                // With six or more profiles, one item is left out of the delay count. For example,
                // 7 profiles with a 50 ms per-item delay give 6 × 50 = 300 ms.
                if (profileNumber >= 6) profileNumber -= 1 //number of item that has same animation delay
                val profileListAnimDelay = delayPerItem * profileNumber

                // Passed to updateList as its last argument on every path below. The post queues
                // the report behind the list's pending work, and resetting createStartTime to
                // Long.MIN_VALUE makes any later run skip it.
                val reportCreateEnd: () -> Unit = {
                    // use a post to report profile list creation end as this is the last thing we would like to run
                    fragment.profileList.post {
                        // Only report successfully for the first time we update list; all the other triggered list updates are excluded
                        if (fragment.createStartTime != Long.MIN_VALUE) {
                            // Adds the time since creation started to the item appear duration and
                            // the staggered list delay computed above.
                            val totalTime = TimeUtils.getElapsedTime(fragment.createStartTime) + profileAppearAnimDuration + profileListAnimDelay
                            PerfReporter.reportPerfDuration(PickerFragment.TAG, PerfReporter.PerfType.PROFILE_LIST_CREATE_DURATION, PerfReporter.ReportLocation.APK, totalTime)
                            fragment.createStartTime = Long.MIN_VALUE
                        }
                    }
                }

                val requestPid = fragment.requestFocusPid
                // A pending focus request takes priority and is cleared after use, so it applies
                // to one update only; this is the only call that passes true.
                if (requestPid != null) {
                    fragment.listAdapter.updateList(data, requestPid, isLockEnabled, isKidsModeSupported, true, reportCreateEnd)

                    fragment.requestFocusPid = null
                } else {
                    // The active-profile lookup runs in a coroutine tied to the fragment's
                    // lifecycle, so this branch may update the list after onChanged has returned.
                    fragment.lifecycleScope.launch {
                        //Get active profile from SharedPreferences first
                        val cachePid = fragment.activeProfileRepository.getActiveProfileId()
                        when {
                            cachePid is Resource.Success && cachePid.data != null -> {
                                fragment.listAdapter.updateList(data, cachePid.data, isLockEnabled, isKidsModeSupported, false, reportCreateEnd)
                            }
                            data.isEmpty() -> {
                                fragment.listAdapter.updateList(data, null, isLockEnabled, isKidsModeSupported, false, reportCreateEnd)
                            }
                            else -> {
                                (data.firstOrNull { it.isDefault })?.let {
                                    fragment.listAdapter.updateList(data, it.id, isLockEnabled, isKidsModeSupported, false, reportCreateEnd)
                                    // The last argument is true when the device is offline.
                                    val result = fragment.activeProfileRepository.setActiveProfile(it.id, it.isKid, !fragment.networkStatusDataSource.isNetworkConnected())
                                    // A null result redraws the list with no profile focused,
                                    // replacing the update made just above.
                                    if (result == null) {
                                        fragment.listAdapter.updateList(
                                            data,
                                            null,
                                            isLockEnabled,
                                            isKidsModeSupported,
                                            false,
                                            reportCreateEnd
                                        )
                                    }

                                } ?: fragment.listAdapter.updateList(data, null, isLockEnabled, isKidsModeSupported, false, reportCreateEnd)
                            }
                        }
                    }
                }

                // profileNum holds the last count logged, so the appear event, which also carries
                // the number of kid profiles, fires only when the profile count changes.
                if (fragment.profileNum != data.size) {
                    fragment.profilePickerScreenAnalytics.trackAppear(
                        fragment.screenUuid, data.size, data.count {it.isKid})
                    fragment.profileNum = data.size
                }
            }
            is Resource.Error -> {
                fragment.closeBootAnimation()

                fragment.viewModel.setError(resource.error)
                fragment.listAdapter.clear()
            }
            null -> {}
        }
    }
}
