/*
 * Lists profiles that can be imported, plus a create entry, and opens ProfileManagerActivity in
 * IMPORT or CREATE mode depending on what the user picks. ProfileAdderViewModel supplies LiveData
 * for loading, profiles, errors and kids-mode support. onViewCreated wires observers that toggle
 * the loading overlay, filter the profiles into ProfileAdderAdapter and show InfoFragment dialogs.
 * If filtering leaves no profiles, the fragment jumps straight to the create screen and finishes
 * itself. A broadcast receiver that feeds the view model is registered only between onResume and
 * onPause, and the appear and disappear analytics events share one UUID per view.
 */
package com.amazon.ftv.profilepicker.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.analytics.ProfileAdderScreenAnalytics
import com.amazon.ftv.profilepicker.network.Resource
import com.amazon.ftv.profilepicker.repository.KidsProfileRepository
import com.amazon.ftv.profilepicker.repository.ProfileRepository
import com.amazon.ftv.profilepicker.ui.adapters.ProfileAdderAdapter
import com.amazon.ftv.profilepicker.ui.progressbar.FullScreenLoadingView
import com.amazon.ftv.profilepicker.ui.viewmodels.ProfileAdderViewModel
import com.amazon.ftv.profilepickersharedlib.Contract.RequestCode
import com.amazon.ftv.profilepickersharedlib.analytics.LaunchSource
import com.amazon.ftv.profilepickersharedlib.domain.Error
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import com.amazon.ftv.profilepickersharedlib.receiver.ProfileEventBroadcastReceiver
import com.amazon.ftv.profilepickersharedlib.utils.URLUtils
import java.util.UUID

/**
 * Implements InfoFragment's confirm callback so that error dialogs built with this as listener can
 * report back. It also implements Finishable, whose listener set is held below.
 */
class ProfileAdderFragment(
    private val profileRepository: ProfileRepository,
    private val kidsProfileRepository: KidsProfileRepository,
    private val profileAdderScreenAnalytics: ProfileAdderScreenAnalytics
) : Fragment(),
    InfoFragment.OnConfirmButtonClickListener,
    Finishable {

    /**
     * Built lazily on first access, which happens in onViewCreated. The factory receives the
     * fragment's arguments, such as a bundle from newArgBundle carrying the forKidOnly flag, along
     * with the lifecycle and this fragment.
     */
    private val viewModel: ProfileAdderViewModel by viewModels {
        ProfileAdderViewModel.Factory(
            profileRepository,
            kidsProfileRepository,
            lifecycle,
            this,
            arguments
        )
    }

    private lateinit var profileList: RecyclerView
    private lateinit var fullScreenLoadingView: FullScreenLoadingView
    private lateinit var profileEventBroadcastReceiver: ProfileEventBroadcastReceiver
    private lateinit var leftPaneTitle: TextView
    private lateinit var rightPaneTitle: TextView
    private lateinit var rightPaneSubtitle: TextView
    private lateinit var listAdapter: ProfileAdderAdapter
    /**
     * Assigned at the end of onViewCreated. This still comes before trackAppear reads it, because
     * LiveData observers only deliver once the view lifecycle is started.
     */
    private lateinit var screenUuid: String

    override val listeners: HashSet<Finishable.FinishableListener> = HashSet()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.profile_adder_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileList = view.findViewById(R.id.profileList)
        fullScreenLoadingView = view.findViewById(R.id.full_screen_loading)
        // The overlay is given the fragment lifecycle, not the view lifecycle, so it follows the
        // fragment itself.
        fullScreenLoadingView.registerLifeCycleObserver(lifecycle)

        leftPaneTitle = view.findViewById(R.id.adder_left_pane_title)
        rightPaneTitle = view.findViewById(R.id.adder_right_pane_title)
        rightPaneSubtitle = view.findViewById(R.id.adder_right_pane_subtitle)

        // The overlay and the three titles are always shown exclusively. A null loading value
        // falls into the else branch and is treated as not loading.
        viewModel.loading.observe(viewLifecycleOwner, { isLoading ->
            if (isLoading == true) {
                fullScreenLoadingView.visibility = View.VISIBLE
                leftPaneTitle.visibility = View.GONE
                rightPaneTitle.visibility = View.GONE
                rightPaneSubtitle.visibility = View.GONE
            } else {
                fullScreenLoadingView.visibility = View.GONE
                leftPaneTitle.visibility = View.VISIBLE
                rightPaneTitle.visibility = View.VISIBLE
                rightPaneSubtitle.visibility = View.VISIBLE
            }
        })

        // Casts the layout manager set on the RecyclerView, and throws if it is not a
        // LinearLayoutManager.
        val listAdapterLinearLayoutManager = profileList.layoutManager as LinearLayoutManager
        // These three dialogs are built once per view and reused on every disabled-item click.
        // They pass null where the error dialog below passes this.
        val kidProfileLimitError = InfoFragment.newInstance(
            getString(R.string.kid_profile_limit_error_title),
            getString(
                R.string.kid_profile_limit_error_subtitle,
                URLUtils.getUrl(R.string.kid_profile_limit_error_subtitle)
            ),
            null
        )

        val foreignActorFound = InfoFragment.newInstance(
            getString(R.string.foreign_actor_import_error_title),
            getString(R.string.foreign_actor_import_error_subtitle),
            null
        )

        val kidProfileNotSupported = InfoFragment.newInstance(
            getString(R.string.unable_import_kid_profile_title),
            getString(R.string.unable_import_kid_profile_subtitle),
            null
        )

        // The adapter takes three callbacks in order: an import click with the chosen profile, a
        // create click, and a click on a disabled item.
        listAdapter = ProfileAdderAdapter(
            { profile: Profile? ->
                val intent = Intent(activity, ProfileManagerActivity::class.java).apply {
                    putExtra("com.amazon.ftv.profilepicker.MODE", "IMPORT")
                    // The profile id is null when the callback receives a null profile.
                    putExtra("com.amazon.ftv.profilepicker.PROFILE_ID", profile?.id)
                    putExtra("com.amazon.ftv.profilepicker.PROFILE", profile)
                    putExtra("com.amazon.ftv.profilepicker.LAUNCH_SOURCE", LaunchSource.PROFILEPICKER.value)
                    putExtra("com.amazon.ftv.profilepicker.FOR_KID_ONLY", viewModel.forKidOnly.value)
                }
                Log.i(TAG, "Starting activity [ProfileManagerActivity - Import] with requestCode [5]")
                startActivityForResult(
                    intent,
                    RequestCode.SETUP_PROFILE
                )
            },
            {
                startCreateScreen(RequestCode.SETUP_PROFILE)
            },
            { _, isDisabledForTooManyKids, isDisabledForNotSupportingKidsMode ->
                if (isDisabledForTooManyKids) {
                    kidProfileLimitError.show(
                        childFragmentManager,
                        InfoFragment::class.java.simpleName
                    )
                } else if (isDisabledForNotSupportingKidsMode) {
                    kidProfileNotSupported.show(
                        childFragmentManager,
                        InfoFragment::class.java.simpleName
                    )
                } else {
                    foreignActorFound.show(
                        childFragmentManager,
                        InfoFragment::class.java.simpleName
                    )
                }
            },
            listAdapterLinearLayoutManager,
            context!!
        )
        profileList.adapter = listAdapter
        // Filters on forKidOnly. When it is true only kid profiles pass, and when it is false all
        // pass. When it is null no profile passes, so the empty-list path runs. For example,
        // forKidOnly true with 3 profiles, 1 of them a kid, submits 1 profile and calls
        // trackAppear(uuid, 1, 1).
        viewModel.profiles.observe(viewLifecycleOwner, { resource ->
            if (resource is Resource.Success) {
                val originalProfiles = resource.data
                val profiles = originalProfiles.filter {
                    (viewModel.forKidOnly.value == true && it.isKid) || (viewModel.forKidOnly.value == false)
                }

                // With nothing to import, the fragment goes straight to creation and forwards the
                // create screen's result to this activity's own caller.
                if (profiles.isEmpty()) {
                    startCreateScreen(RequestCode.SETUP_PROFILE, true)
                } else {
                    listAdapter.addCreateEntryAndSubmitList(
                        profiles,
                        viewModel.isKidsModeSupported.value ?: false
                    )
                    val numKidsProfiles: Int = profiles.count { it.isKid }
                    profileAdderScreenAnalytics.trackAppear(screenUuid, profiles.size, numKidsProfiles)
                }
            } else if (resource is Resource.Error) {
                // Load failures go through the view model's error LiveData, so the observer below
                // shows them as a dialog.
                viewModel.setError(resource.error)
            }
        })

        viewModel.error.observe(viewLifecycleOwner, { error: Error? ->
            if (error != null) {
                // Passing this routes the dialog's confirm button to onConfirmButtonClick.
                val infoFragment = InfoFragment.newInstance(
                    error.getTitle(resources),
                    error.getSubtitle(resources),
                    this
                )
                infoFragment.show(
                    childFragmentManager,
                    InfoFragment::class.java.simpleName
                )
            }
        })

        // Kids-mode support can change after the list is drawn, so the adapter is redrawn whenever
        // it changes.
        viewModel.isKidsModeSupported.observe(viewLifecycleOwner, { isSupported ->
            listAdapter.redrawList(isSupported)
        })

        profileEventBroadcastReceiver = ProfileEventBroadcastReceiver(viewModel)
        screenUuid = UUID.randomUUID().toString()
    }

    /**
     * With forwardResult, FLAG_ACTIVITY_FORWARD_RESULT hands the new activity's result to whoever
     * started this one. That path uses startActivity and then finishes, so requestCode only
     * appears in the log. Otherwise the result comes back to this fragment under requestCode.
     */
    private fun startCreateScreen(requestCode: Int, forwardResult: Boolean = false) {
        val intent = Intent(activity, ProfileManagerActivity::class.java).apply {
            putExtra("com.amazon.ftv.profilepicker.MODE", "CREATE")
            putExtra("com.amazon.ftv.profilepicker.LAUNCH_SOURCE", LaunchSource.PROFILEPICKER.value)
            putExtra("com.amazon.ftv.profilepicker.FOR_KID_ONLY", viewModel.forKidOnly.value)
        }
        if (forwardResult) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            Log.i(
                TAG,
                "Starting activity [ProfileManagerActivity - Create] " +
                    "with requestCode [$requestCode] and FORWARD_RESULT flag."
            )
            startActivity(intent)
            finish()
        } else {
            Log.i(TAG, "Starting activity [ProfileManagerActivity - Create] with requestCode [$requestCode]")
            startActivityForResult(intent, requestCode)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so profile events reach the view model only
        // while the fragment is resumed.
        context!!.registerReceiver(
            profileEventBroadcastReceiver,
            ProfileEventBroadcastReceiver.FILTER
        )
    }

    override fun onPause() {
        super.onPause()
        context!!.unregisterReceiver(profileEventBroadcastReceiver)
        // Counts come from the unfiltered data, unlike trackAppear. With forKidOnly true and 3
        // profiles, 1 of them a kid, appear reports (1, 1) while disappear reports (3, 1). Nothing
        // is tracked if loading failed or returned no profiles.
        val resource = viewModel.profiles.value
        if (resource is Resource.Success && resource.data.isNotEmpty()) {
            val numKidsProfiles: Int = resource.data.count { it.isKid }
            profileAdderScreenAnalytics.trackDisappear(screenUuid, resource.data.size, numKidsProfiles)
        }
    }

    /**
     * Clears the current error through the view model. If the adapter holds no items, the screen
     * has nothing to show and finishes.
     */
    override fun onConfirmButtonClick() {
        viewModel.onConfirmError()
        if (listAdapter.itemCount == 0) {
            Log.i(TAG, "Finish ProfileAdderFragment as error happens with no profile loaded")
            finish()
        }
    }

    companion object {
        private val TAG = ProfileAdderFragment::class.java.simpleName

        /**
         * This key is shared between newArgBundle and whatever reads the fragment arguments.
         */
        const val FOR_KID_ONLY = "forKidOnly"

        fun newArgBundle(forKidOnly: Boolean): Bundle {
            return Bundle().apply {
                putBoolean(FOR_KID_ONLY, forKidOnly)
            }
        }
    }
}
