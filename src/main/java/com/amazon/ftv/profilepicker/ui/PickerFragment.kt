package com.amazon.ftv.profilepicker.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.analytics.ProfilePickerScreenAnalytics
import com.amazon.ftv.profilepicker.network.Resource
import com.amazon.ftv.profilepicker.repository.ActiveProfileRepository
import com.amazon.ftv.profilepicker.repository.AdultValidatedStateRepository
import com.amazon.ftv.profilepicker.repository.KidsProfileRepository
import com.amazon.ftv.profilepicker.repository.ProfileRepository
import com.amazon.ftv.profilepicker.ui.adapters.ProfileAdapter
import com.amazon.ftv.profilepicker.ui.adapters.ProfileAdapter.PickerItem
import com.amazon.ftv.profilepicker.ui.buttons.LongButton
import com.amazon.ftv.profilepicker.ui.common.SpacingDecoration
import com.amazon.ftv.profilepicker.ui.progressbar.LoadingDotProgressBar
import com.amazon.ftv.profilepicker.ui.utils.AnimatorUtils
import com.amazon.ftv.profilepicker.ui.viewmodels.ProfilePickerViewModel
import com.amazon.ftv.profilepickersharedlib.Contract.RequestCode
import com.amazon.ftv.profilepickersharedlib.analytics.LaunchSource
import com.amazon.ftv.profilepickersharedlib.analytics.OptionName
import com.amazon.ftv.profilepickersharedlib.datasources.KidsOperation
import com.amazon.ftv.profilepickersharedlib.datasources.NetworkStatusDataSource
import com.amazon.ftv.profilepickersharedlib.domain.Error
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder
import com.amazon.ftv.profilepickersharedlib.receiver.ProfileEventBroadcastReceiver
import com.amazon.ftv.profilepickersharedlib.utils.TimeUtils
import com.amazon.ftv.profilepickersharedlib.utils.safeTag
import com.amazon.tahoe.ftv.api.intent.FTUserSwitchedIntent
import com.amazon.tv.caltrain.images.ImageLoader

import java.util.UUID

import kotlinx.coroutines.launch

/**
 * This fragment is the main view for ProfilePicker, presenting user profile's list,
 * breadcrumbs, titles, settings button, etc. By using view model, this fragment is treated as the
 * view layer of profilepicker user flow.
 */
class PickerFragment constructor(
    private val imageLoader: ImageLoader,
    private val profileRepository: ProfileRepository,
    internal val activeProfileRepository: ActiveProfileRepository,
    internal val kidsOperation: KidsOperation,
    private val kidsProfileRepository: KidsProfileRepository,
    internal val networkStatusDataSource: NetworkStatusDataSource,
    internal val profilePickerScreenAnalytics: ProfilePickerScreenAnalytics,
    private val adultValidatedStateRepository: AdultValidatedStateRepository,
    private val metricsRecorder: MetricsRecorder
) : Fragment(), Finishable, InfoFragment.OnConfirmButtonClickListener {

    internal val offlineFragment: InfoFragment by lazy {
        InfoFragment.newInstance(
            getString(R.string.network_error_title),
            getString(R.string.network_error_subtitle),
            /* onConfirmButtonClickListener = */ this
        )
    }

    private val titleAndProfileSettingsAnimatorSet = AnimatorSet()
    private lateinit var profileSettingsBtn: LongButton
    private lateinit var breadcrumb: TextView
    private lateinit var title: TextView
    internal lateinit var profileList: RecyclerView
    internal lateinit var progressBar: LoadingDotProgressBar
    internal lateinit var listAdapter: ProfileAdapter
    private lateinit var profileEventBroadcastReceiver: ProfileEventBroadcastReceiver
    internal lateinit var screenUuid: String
    internal lateinit var profileSettingsBtnUuid: String
    internal var profileNum: Int = -1
    internal var requestFocusPid: String? = null
    internal var createStartTime = Long.MIN_VALUE

    // The profile that user selected, which will be kept as a soft state,
    // only after the ActivityReceivedResult was received, will this profile
    // be used as the selected profile.
    internal var pendingActiveProfile: PickerItem? = null

    internal val viewModel: ProfilePickerViewModel by viewModels {
        ProfilePickerViewModel.Factory(
            profileRepository,
            adultValidatedStateRepository,
            kidsProfileRepository,
            lifecycle,
            this
        )
    }

    private val isStartedFromBootOrWake: Boolean by lazy {
        // Requires the bundle from newArgBundle. With no arguments this throws on first access,
        // which happens when onCreateView logs it.
        arguments!!.getBoolean(IS_STARTED_FROM_BOOT_OR_WAKE)
    }

    private val isLaunchSourceLauncher: Boolean by lazy {
        arguments!!.getBoolean(IS_LAUNCH_SOURCE_LAUNCHER)
    }

    internal val kidsDisabledFragment: InfoFragment by lazy {
        InfoFragment.newInstance(
            getString(R.string.unable_select_child_title),
            getString(R.string.unable_select_child_desc),
            /* onConfirmButtonClickListener = */ this
        )
    }

    override val listeners: HashSet<Finishable.FinishableListener> = HashSet()

    /**
     * Inflates the picker layout and binds its views.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.i(TAG, "PickerFragment is started from boot or wake: [$isStartedFromBootOrWake]")
        val root = inflater.inflate(R.layout.picker_fragment, container, false)
        // Fresh ids are made for every view. These must be set before onViewCreated builds the
        // adapter, which receives screenUuid.
        screenUuid = UUID.randomUUID().toString()
        profileSettingsBtnUuid = UUID.randomUUID().toString()
        title = root.findViewById(R.id.message)
        breadcrumb = root.findViewById(R.id.breadcrumb)
        profileList = root.findViewById(R.id.profileList)
        progressBar = root.findViewById(R.id.progress_bar)
        profileList.addItemDecoration(
            SpacingDecoration(
                resources.getDimensionPixelOffset(R.dimen.list_spacing)
            )
        )
        profileSettingsBtn = root.findViewById(R.id.profile_settings)

        return root
    }

    /**
     * Once created a profileList UI, users will see each profile on the screen, which could be
     * edited or switched to later. Meanwhile, the pending actions caused by An Android Activity's
     * requestCode could be passed to the View model, which will be then consumed, and the
     * corresponding actions will be performed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The progress bar is registered as an observer of the fragment lifecycle.
        lifecycle.addObserver(progressBar)

        // Prepares transition animator for title and profile settings button.
        // Initially both views are invisible, and then will be visible at the beginning
        // of the animation. Once animation ends, tracks the profile settings button's
        // appearance.
        val decelerateInterpolator = AnimatorUtils.Interpolator.get(AnimatorUtils.Interpolator.InterpolatorType.DECELERATE)
        val linearInterpolator = AnimatorUtils.Interpolator.get(AnimatorUtils.Interpolator.InterpolatorType.LINEAR)

        titleAndProfileSettingsAnimatorSet.playTogether(
            // add animation for title to fade in
            ObjectAnimator.ofFloat(
                title,
                /* propertyName= */
                AnimatorUtils.ANIMATION_PROPERTY_ALPHA,
                /* ...values= */
                START_ALPHA_VALUE,
                END_ALPHA_VALUE
            ).apply {
                duration = resources.getInteger(
                    R.integer.profile_screen_item_opacity_duration_ms
                ).toLong()
                interpolator = linearInterpolator
            },
            // add animation for title to translate from y-positive to 0
            ObjectAnimator.ofFloat(
                title,
                /* propertyName= */
                AnimatorUtils.ANIMATION_PROPERTY_TRANSLATION_Y,
                resources.getInteger(R.integer.profile_screen_item_translation_y).toFloat(),
                END_TRANSLATION_Y
            ).apply {
                duration = resources.getInteger(
                    R.integer.profile_screen_item_translation_duration_ms
                ).toLong()
                interpolator = decelerateInterpolator
            },
            // add animation for settings button to fade in
            ObjectAnimator.ofFloat(
                profileSettingsBtn,
                /* propertyName= */
                AnimatorUtils.ANIMATION_PROPERTY_ALPHA,
                /* ...values= */
                START_ALPHA_VALUE,
                END_ALPHA_VALUE
            ).apply {
                // The button starts after the title by this delay, with the same duration and
                // interpolators, so it follows the title in.
                startDelay =
                        resources.getInteger(R.integer.profile_settings_start_delay_ms).toLong()
                duration = resources.getInteger(
                    R.integer.profile_screen_item_opacity_duration_ms
                ).toLong()
                interpolator = linearInterpolator
            },
            // add animation for settings button to move up
            ObjectAnimator.ofFloat(
                profileSettingsBtn,
                /* propertyName= */
                AnimatorUtils.ANIMATION_PROPERTY_TRANSLATION_Y,
                resources.getInteger(R.integer.profile_screen_item_translation_y).toFloat(),
                END_TRANSLATION_Y
            ).apply {
                startDelay =
                        resources.getInteger(R.integer.profile_settings_start_delay_ms).toLong()
                duration = resources.getInteger(
                    R.integer.profile_screen_item_translation_duration_ms
                ).toLong()
                interpolator = decelerateInterpolator
            }
        )

        // The set is handed to the adapter rather than started in this class.
        titleAndProfileSettingsAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator?) {
                // The breadcrumb is shown only for launcher launches. The title and settings
                // button are always made visible when the animation starts.
                if (isLaunchSourceLauncher) {
                    breadcrumb.visibility = View.VISIBLE
                }
                title.visibility = View.VISIBLE
                profileSettingsBtn.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animator: Animator?) {
                // Appearance is logged only if the button is visible. DEFAULT_POSITION fills the
                // position argument, as in the focus tracking below.
                if (profileSettingsBtn.visibility == View.VISIBLE) {
                    profilePickerScreenAnalytics.trackOptionAppear(
                        profileSettingsBtnUuid,
                        OptionName.PROFILE_SETTINGS_BUTTON,
                        screenUuid,
                        ProfilePickerScreenAnalytics.DEFAULT_POSITION,
                    )
                }
            }

            override fun onAnimationCancel(animator: Animator?) {
                // do nothing
            }

            override fun onAnimationRepeat(animator: Animator?) {
                // do nothing
            }
        })

        // Only ACTION_DOWN of BACK is consumed, and only for boot or wake launches. Every other
        // event returns false and goes on to normal handling.
        view.setOnKeyListener { _, keyCode, event ->
            when {
                // disables back key when started from boot or wake
                event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_BACK && isStartedFromBootOrWake -> true

                else -> false
            }
        }

        // Read once per view. The adapter callbacks keep this value, while the settings button
        // reads kidsOperation.pinActivityIntent again on each click.
        val pinIntent = kidsOperation.pinActivityIntent
        listAdapter = ProfileAdapter(
            imageLoader,
            ProfileIconClickHandler(this, pinIntent),
            AddProfileClickHandler(this, pinIntent),
            EditProfileClickHandler(this, pinIntent),
            profilePickerScreenAnalytics,
            screenUuid,
            titleAndProfileSettingsAnimatorSet
        )

        profileList.adapter = listAdapter

        viewModel.isCurrentAccountKid.observe(viewLifecycleOwner) { isCurrentKid ->
            val screenBackgroundColor = if (isCurrentKid == true) {
                R.color.freetime_blue
            } else {
                R.color.gray_500
            }
            view.setBackgroundColor(
                ResourcesCompat.getColor(
                    resources,
                    screenBackgroundColor,
                    /* theme = */
                    null
                )
            )

            val settingButtonTextId: Int = if (isCurrentKid == true) {
                R.string.freetime_settings
            } else {
                R.string.profile_settings
            }
            // The text is assigned only when it differs, so a repeated value leaves the button as
            // is.
            if (profileSettingsBtn.text != getString(settingButtonTextId)) {
                profileSettingsBtn.text = getString(settingButtonTextId)
            }
        }

        viewModel.isAdultValidated.observe(viewLifecycleOwner) {
            // A change to either adult validation or GA locking can flip isLockEnabled(), so both
            // observers rebuild the list and the button.
            listAdapter.updateListWithLockStateChange(isLockEnabled())
            updateSettingButton()
        }

        viewModel.areGaActionsLocked.observe(viewLifecycleOwner) {
            listAdapter.updateListWithLockStateChange(isLockEnabled())
            updateSettingButton()
        }

        viewModel.isKidsModeSupported.observe(viewLifecycleOwner) {
            listAdapter.updateListWithKidsModeChange(it)
        }

        viewModel.profiles.observe(viewLifecycleOwner, ProfileListObserver(this))

        viewModel.error.observe(viewLifecycleOwner) {
            // A null error is ignored. Each non-null error shows a new InfoFragment.
            if (it != null) {
                showErrorMessage(it)
            }
        }

        viewModel.returnedRequestCode.observe(viewLifecycleOwner) { requestCode ->
            if (requestCode != null) {
                // These codes were sent to the PIN screen and come back here only after a
                // successful PIN: 0 switch, 1 add, 2 kids settings, 3 edit, 4 device settings.
                // They must stay in step with the values passed to startActivityWithLogging and
                // with the list in onActivityResult.
                when (requestCode) {
                    RequestCode.PIN_FOR_SWITCH -> {
                        switchProfile(pendingActiveProfile)
                    }
                    RequestCode.PIN_FOR_ADD -> {
                        addProfile()
                    }
                    RequestCode.PIN_FOR_EDIT -> {
                        editProfile(pendingActiveProfile)
                    }
                    RequestCode.PIN_FOR_SETTING -> {
                        openKidsSetting()
                    }
                    RequestCode.PIN_FOR_DEVICE_SETTING -> {
                        openDeviceSetting()
                    }
                    else -> {
                        // Do nothing if request code is not in our choice
                    }
                }
                // Reset the request code as null after codes are handled.
                viewModel.requestCode = null
            }
        }

        profileEventBroadcastReceiver = ProfileEventBroadcastReceiver(
            /* profileEventHandler= */
            viewModel
        )
    }

    override fun onResume() {
        super.onResume()

        // Listens for profile events while the screen is visible.
        context!!.registerReceiver(
            /* receiver = */
            profileEventBroadcastReceiver,
            /* filter = */
            ProfileEventBroadcastReceiver.FILTER
        )

        // Start profile picker screen tracking
        profileNum = -1
        createStartTime = TimeUtils.getCurrentTime()
    }

    override fun onPause() {
        super.onPause()

        context!!.unregisterReceiver(profileEventBroadcastReceiver)

        // Tracks the disappearance of the profile picker screen
        val profileData = viewModel.profiles.value
        // The disappear event is sent only when a profile list has loaded. Before the first load,
        // or on error, nothing is tracked.
        if (profileData is Resource.Success<List<Profile>>) {
            // Example: with four profiles, one of them a kid, this sends size 4 and kidsCount 1.
            val kidsCount = profileData.data.count { it.isKid }
            profilePickerScreenAnalytics.trackDisappear(
                screenUuid,
                profileData.data.size,
                kidsCount
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(TAG, "onActivityResult with requestCode: [$requestCode] and resultCode: [$resultCode]")
        when (requestCode) {
            // Codes 0 to 4 come from the PIN screen. 5 comes from the adder and manager screens. 6
            // (TransitionActivity) and any other code fall through to the else branch and are
            // ignored.
            RequestCode.PIN_FOR_SWITCH,
            RequestCode.PIN_FOR_ADD,
            RequestCode.PIN_FOR_SETTING,
            RequestCode.PIN_FOR_EDIT,
            RequestCode.PIN_FOR_DEVICE_SETTING ->
                onPinActivityResult(requestCode, resultCode)
            RequestCode.SETUP_PROFILE -> {
                // Keeps the returned profile ID so that profile can be focused.
                if (resultCode == Activity.RESULT_OK) {
                    // Kept until the next successful profile list load, which focuses this id and
                    // then clears it.
                    requestFocusPid = data?.getStringExtra("profileId")
                }
            }
            else -> {
                // Do nothing for other codes
            }
        }
    }

    /**
     * Every InfoFragment made here (offline, kids disabled, errors) uses this callback, and
     * confirming hands control back to the view model's resume handling.
     */
    override fun onConfirmButtonClick() {
        // info dialog's confirm button
        viewModel.onLifeCycleResume()
    }

    /**
     * In the onActivityResult, different requestCode could be normally returned by other
     * Android Activities, which based on different user actions. The requestCode will be
     * received and handled only when the resultCode is [Activity.RESULT_OK].
     */
    private fun onPinActivityResult(requestCode: Int, resultCode: Int) {
        Log.i(TAG, "onPinActivityResult with requestCode: [$requestCode] and resultCode: [$resultCode]")
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK stores the code. A cancelled or failed PIN entry drops the pending
            // action, so nothing is replayed through returnedRequestCode.
            viewModel.requestCode = requestCode
        }
    }

    /**
     * Profiles list is locked when GA actions are locked, or when the picker was started
     * from boot or wake without adult validation.
     */
    internal fun isLockEnabled(): Boolean {
        // A null areGaActionsLocked counts as unlocked.
        return (isRestrictedState() || true == viewModel.areGaActionsLocked.value)
    }

    private fun isRestrictedState(): Boolean {
        // Restricted only when the adult check has explicitly failed. A null isAdultValidated (not
        // yet known) does not lock the list.
        return (
            isStartedFromBootOrWake &&
                false == viewModel.isAdultValidated.value
            )
    }

    /**
     * Opens ProfileAdderActivity to import a profile.
     */
    internal fun addProfile() {
        val profileAdderIntent = Intent()
        profileAdderIntent.apply {
            component = ComponentName(
                "com.amazon.ftv.profilepicker",
                ProfileAdderActivity::class.java.name
            )
            putExtra(
                "com.amazon.ftv.profilepicker.LAUNCH_SOURCE",
                LaunchSource.PROFILEPICKER.value
            )
        }
        // Code 5 returns here, and on RESULT_OK the returned profileId is focused after the next
        // load.
        startActivityWithLogging(
            "ProfileAdderActivity - import",
            profileAdderIntent,
            RequestCode.SETUP_PROFILE
        )
    }

    /**
     * Opens the kids mode settings.
     */
    internal fun openKidsSetting() {
        val kidsModeSettingIntent = kidsOperation.kidsModeSettingIntent
        metricsRecorder.recordCount(TAG, MetricsName.KID_SETTING)
        startActivityWithLogging(
            "KidsSettingsActivity",
            kidsModeSettingIntent
        )
    }

    internal fun openDeviceSetting() {
        metricsRecorder.recordCount(TAG, MetricsName.GA_SETTING)
        startActivityWithLogging(
            "ProfileSettingsActivity",
            Intent(
                "com.amazon.device.settings.action.MY_ACCOUNT"
            )
        )
    }

    /**
     * Calls ProfileManagerActivity to edit the selected profile.
     */
    internal fun editProfile(item: PickerItem?) {
        val dataIntent = Intent()
        dataIntent.apply {
            component = ComponentName(
                "com.amazon.ftv.profilepicker",
                ProfileManagerActivity::class.java.name
            )
            putExtra(
                "com.amazon.ftv.profilepicker.MODE",
                "EDIT"
            )
            // A null item puts a null profile id extra into the intent.
            putExtra("com.amazon.ftv.profilepicker.PROFILE_ID", item?.id)
            putExtra(
                "com.amazon.ftv.profilepicker.LAUNCH_SOURCE",
                LaunchSource.PROFILEPICKER.value
            )
        }
        startActivityWithLogging(
            "ProfileManagerActivity - Edit",
            dataIntent,
            RequestCode.SETUP_PROFILE
        )
    }

    /**
     * Launches TransitionActivity to bring up an switching-profile dialog window.
     */
    internal fun switchProfile(item: PickerItem?) {
        lifecycleScope.launch {
            val currentUser = activeProfileRepository.getActiveProfileId()
            // If clicked profile is already active, navigate user to home page.
            if (currentUser is Resource.Success && item?.id == currentUser.data) {
                val intent = Intent(Intent.ACTION_MAIN).apply {
                    addCategory(Intent.CATEGORY_HOME)
                    // Home is started in a new task.
                    this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivityWithLogging("Home Activity", intent)
                // The broadcast goes out after home is started and before this screen finishes. It
                // carries the kid flag of the chosen profile, and a null item counts as not a kid.
                context!!.sendBroadcast(
                    FTUserSwitchedIntent(
                        item?.isKid == true
                    )
                )
                finish()
            } else {
                val dataIntent = Intent()
                dataIntent.apply {
                    component = ComponentName(
                        "com.amazon.ftv.profilepicker",
                        TransitionActivity::class.java.name
                    )
                    putExtra("com.amazon.ftv.profilepicker.PROFILE_ID", item?.id)
                    putExtra("com.amazon.ftv.profilepicker.IS_KID", item?.isKid)
                    putExtra("com.amazon.ftv.profilepicker.PROFILE_NAME", item?.name)
                    putExtra("com.amazon.ftv.profilepicker.AVATAR_URI", item?.avatar)
                    putExtra("com.amazon.ftv.profilepicker.SHOULD_WAIT_FOR_DISMISS_EVENT", true)
                }
                // Code 6 has no case in onActivityResult, so nothing is done with this result.
                startActivityWithLogging(
                    "TransitionActivity",
                    dataIntent,
                    RequestCode.START_TRANSITION
                )
            }
        }
    }

    private fun updateSettingButton() {
        // Listeners are replaced on every lock change. The click handler checks isLockEnabled()
        // again when clicked, not the value captured here.
        profileSettingsBtn.setLock(isLockEnabled())
        profileSettingsBtn.setOnClickListener(SettingButtonClickListener(this))

        profileSettingsBtn.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                profilePickerScreenAnalytics.trackFocus(
                    profileSettingsBtnUuid,
                    OptionName.PROFILE_SETTINGS_BUTTON,
                    screenUuid,
                    ProfilePickerScreenAnalytics.DEFAULT_POSITION
                )
            }
        }
    }

    /**
     * Starts a new activity with logging, if the fragment is alive.
     *
     * @param activityName The activity name used for logging
     * @param intent The Intent to start
     * @param requestCode An integer, which is used for the result msg in the onActivityResult
     */
    internal fun startActivityWithLogging(
        activityName: String,
        intent: Intent,
        requestCode: Int? = null
    ) {
        // When the fragment is not attached, startActivity would throw IllegalStateException, and
        // switchProfile can reach here from a coroutine after detach. The launch is silently
        // skipped instead.
        if (isAdded) {
            Log.i(TAG, "Starting activity [$activityName] with requestCode [$requestCode]")
            when (requestCode) {
                // A null request code means no result is expected.
                null -> startActivity(intent)
                else -> startActivityForResult(intent, requestCode)
            }
        }
    }

    /**
     * Shows an error message directly on screen.
     */
    private fun showErrorMessage(error: Error) {
        InfoFragment.newInstance(
            error.getTitle(resources),
            error.getSubtitle(resources),
            /* onConfirmButtonClickListener = */ this
        ).show(
            childFragmentManager, InfoFragment::class.java.simpleName
        )
    }

    /**
     * If click listener isn't disabled, user is free to call [onClickListener].
     */
    internal inline fun checkAvailability(onClickListener: () -> Unit) {
        // The flag is set before the action runs and is never reset in this class, so later clicks
        // are ignored until the view model clears clickListenerDisabled.
        if (!viewModel.clickListenerDisabled) {
            viewModel.clickListenerDisabled = true
            onClickListener()
        }
    }

    /**
     * Closes the boot animation if needed.
     */
    internal fun closeBootAnimation() {
        var isBootAnimationON: Boolean
        val contentResolver: ContentResolver? = activity?.applicationContext?.contentResolver
        // A missing setting reads as 0, which is treated as "boot animation still showing".
        isBootAnimationON = (
            Settings.Secure.getInt(
                contentResolver,
                SETTING_NAME_REAL_HOME_READY,
                /* def= */
                0
            ) == 0
            )

        Log.i(TAG, "Check if boot animation is on $isBootAnimationON")

        // The setting is written only while it is still 0. This runs after every successful
        // profile load, so later loads only read it.
        if (isBootAnimationON) {
            Log.i(TAG, "Notifying system that ProfilePicker is ready.")

            // Writing to Settings.Secure needs a system-level permission. Without it this call
            // throws SecurityException.
            Settings.Secure.putInt(
                contentResolver,
                SETTING_NAME_REAL_HOME_READY,
                /* value= */
                1
            )
        }
    }

    companion object {
        val TAG: String = PickerFragment::class.java.simpleName.safeTag()
        private const val IS_STARTED_FROM_BOOT_OR_WAKE =
            "isStartedFromBootOrWake"
        private const val IS_LAUNCH_SOURCE_LAUNCHER =
            "isLaunchSourceLauncher"
        private const val SETTING_NAME_REAL_HOME_READY = "bootanim.real_home_ready"
        private const val START_ALPHA_VALUE = 0f
        private const val END_ALPHA_VALUE = 1f
        private const val END_TRANSLATION_Y = 0f

        /**
         * Builds an argument bundle to be attached to the Fragment.
         *
         * @param isStartedFromBootOrWake Indicates we are launching the picker from boot complete or
         * from waking the device.
         * @param isLaunchSourceLauncher Indicates the launch source being the launcher (ui).
         * @return The argument bundle to be attached to the Fragment.
         */
        fun newArgBundle(
            isStartedFromBootOrWake: Boolean,
            isLaunchSourceLauncher: Boolean
        ): Bundle {
            return Bundle().apply {
                putBoolean(
                    IS_STARTED_FROM_BOOT_OR_WAKE,
                    isStartedFromBootOrWake
                )
                putBoolean(
                    IS_LAUNCH_SOURCE_LAUNCHER,
                    isLaunchSourceLauncher
                )
            }
        }
    }
}
