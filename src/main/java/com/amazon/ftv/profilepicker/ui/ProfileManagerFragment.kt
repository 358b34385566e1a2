/*
 * Drives the screen for creating, importing or editing a profile. The fragment binds its views in
 * onViewCreated, then mirrors each ProfileManagerViewModel LiveData into visibility, text and
 * focus changes. It passes user input back through viewModel calls such as onNameChanged,
 * onCheckBoxClick, submit and unenrollProfile. Child dialogs (InfoFragment, AvatarPickerFragment,
 * RemoveModalFragment, LoadingModalFragment) report back through the listener interfaces this
 * class implements. Each cancel, submit, remove and linked-profile action is sent to
 * profileManagerScreenAnalytics, with screenUuid as the parent ID. The host must call
 * setOnSubmissionSucceedHandler before the view is created, because the view model factory reads
 * that listener on first access.
 */
package com.amazon.ftv.profilepicker.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.analytics.ProfileManagerScreenAnalytics
import com.amazon.ftv.profilepicker.repository.ActiveProfileRepository
import com.amazon.ftv.profilepicker.repository.KidsProfileRepository
import com.amazon.ftv.profilepicker.repository.ProfileRepository
import com.amazon.ftv.profilepicker.ui.buttons.LongButton
import com.amazon.ftv.profilepicker.ui.buttons.ShortButton
import com.amazon.ftv.profilepicker.ui.inputs.DatePickerFormField
import com.amazon.ftv.profilepicker.ui.inputs.FormField
import com.amazon.ftv.profilepicker.ui.inputs.KidSwitchGroup
import com.amazon.ftv.profilepicker.ui.progressbar.FullScreenLoadingView
import com.amazon.ftv.profilepicker.ui.utils.toStringWithMsaParametersOrEmpty
import com.amazon.ftv.profilepicker.ui.viewmodels.ProfileManagerViewModel
import com.amazon.ftv.profilepicker.ui.viewmodels.ProfileManagerViewModel.Mode
import com.amazon.ftv.profilepickersharedlib.analytics.OptionName
import com.amazon.ftv.profilepickersharedlib.datasources.KidsListener
import com.amazon.ftv.profilepickersharedlib.domain.Avatar
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder
import com.amazon.ftv.profilepickersharedlib.utils.safeTag
import com.amazon.ftv.profilepickersharedlib.utils.URLUtils
import com.amazon.tv.caltrain.images.ImageLoader
import com.amazon.tv.caltrain.images.ImageRequest

import java.util.UUID

/**
 * [Fragment] for creating, importing or editing profiles
 */
class ProfileManagerFragment(
    private val imageLoader: ImageLoader,
    private val profileRepository: ProfileRepository,
    private val kidsListener: KidsListener,
    private val kidsProfileRepository: KidsProfileRepository,
    private val activeProfileRepository: ActiveProfileRepository,
    private val profileManagerScreenAnalytics: ProfileManagerScreenAnalytics,
    private val metricsRecorder: MetricsRecorder
) : Fragment(), RemoveModalFragment.OnRemoveButtonClickListener,
    AvatarPickerFragment.OnItemClickListener, InfoFragment.OnConfirmButtonClickListener {

    /**
     * Argument keys written by newArgBundle; the fragment's arguments are handed to the view model
     * factory as defaultArgs.
     */
    companion object {
        const val PROFILE_ID = "pid"
        const val PROFILE = "profile"
        const val MODE = "mode"
        const val IS_KID = "isKid"
        const val FOR_KID_ONLY = "forKidOnly"

        /**
         * Key for an int extra on the submit button's accessibility node, which points screen
         * readers at the error message view's ID.
         */
        private const val ACCESSIBILITY_DESCRIBED_BY_KEY = "com.amazon.accessibility.describedBy"

        /**
         * Log tag used for the linked-profile availability messages and passed to
         * metricsRecorder.recordCount.
         */
        private val TAG = safeTag(ProfileManagerFragment::class.java.simpleName)

        /**
         * Suffixes appended to string resource names in updateUIByMode; a kid profile uses the
         * first and any other profile uses the second.
         */
        private const val KID_RESOURCE_POSTFIX = "kid"
        private const val GA_RESOURCE_POSTFIX = "ga"

        /**
         * Parsed once by Intent.parseUri into linkedProfileActivityIntent, which is both the query
         * used to decide whether the linked-profile button is shown and the intent started on
         * click.
         */
        private const val LINKED_APP_PROFILE_ACTIVITY_INTENT_URI =
            "#Intent;action=com.amazon.prism.android.service.vibgyor.SETTINGS;package=com.amazon.prism.android.service;S.ingress=profilepicker;end"
        /**
         * Logged at info level when no activity resolves the linked-profile intent.
         */
        private const val LINKED_APP_PROFILE_ACTIVITY_NOT_AVAILABLE =
            "Linked App Profile Acitivity is not available."
        private const val LINKED_APP_PROFILE_EXTRA_KEY_PROFILE_ID = "profileId"
        /**
         * Format passed along with the avatar pixel size when building the avatar image URI.
         */
        private const val AVATAR_IMAGE_FORMAT = "png"

        /**
         * Builds the arguments bundle read back by the view model; pid and profile may be null,
         * and the Mode enum is stored as a Serializable.
         */
        fun newArgBundle(
            pid: String?,
            mode: Mode,
            profile: Profile?,
            kid: Boolean,
            forKidOnly: Boolean
        ): Bundle =
            Bundle().apply {
                putString(PROFILE_ID, pid)
                putParcelable(PROFILE, profile)
                putSerializable(MODE, mode)
                putBoolean(IS_KID, kid)
                putBoolean(FOR_KID_ONLY, forKidOnly)
            }
    }

    /**
     * Created lazily on first access, which happens in onViewCreated; at that point
     * onSubmissionListener must already be set, or reading the lateinit throws
     * UninitializedPropertyAccessException.
     */
    private val viewModel by viewModels<ProfileManagerViewModel> {
        ProfileManagerViewModel.Factory(
            profileRepository = profileRepository,
            kidsProfileRepository = kidsProfileRepository,
            onSubmissionListener = onSubmissionListener,
            kidsListener = kidsListener,
            activeProfileRepository = activeProfileRepository,
            lifecycle = lifecycle,
            owner = this,
            defaultArgs = arguments
        )
    }

    /**
     * Set only through setOnSubmissionSucceedHandler and captured once by the view model factory,
     * so replacing it after the view model exists does not reach the view model.
     */
    private lateinit var onSubmissionListener: OnSubmissionListener
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var avatarView: ImageView
    private lateinit var submitButton: ShortButton
    private lateinit var nameField: FormField
    private lateinit var birthDateField: DatePickerFormField
    private lateinit var kidSwitchGroup: KidSwitchGroup
    private lateinit var profileIcon: LongButton
    private lateinit var linkedAppProfilesButton: LongButton
    private lateinit var fullScreenLoadingView: FullScreenLoadingView
    private lateinit var cancelButton: ShortButton
    private lateinit var removeBtn: ShortButton
    private lateinit var removeText: TextView
    private lateinit var errorMsg: TextView
    private lateinit var kidBadge: ImageView
    private lateinit var kidTextView: TextView

    /**
     * Regenerated each time the view is created; screenUuid is the ID for appear and disappear
     * events and the parent ID for every option and click event.
     */
    private lateinit var linkedAppProfilesButtonUuid: String
    private lateinit var screenUuid: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.profile_manager_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = view.findViewById(R.id.title)
        subtitle = view.findViewById(R.id.subtitle)
        avatarView = view.findViewById(R.id.avatar)
        submitButton = view.findViewById(R.id.submit_btn)
        nameField = view.findViewById(R.id.name)
        birthDateField = view.findViewById(R.id.birth_date)
        kidSwitchGroup = view.findViewById(R.id.kid_switch_group)
        profileIcon = view.findViewById(R.id.profile_icon_btn)
        linkedAppProfilesButton = view.findViewById(R.id.linked_app_profile_btn)
        fullScreenLoadingView = view.findViewById(R.id.full_screen_loading)
        cancelButton = view.findViewById(R.id.cancel_btn)
        removeBtn = view.findViewById(R.id.remove_btn)
        removeText = view.findViewById(R.id.remove_text)
        errorMsg = view.findViewById(R.id.error_msg)
        kidBadge = view.findViewById(R.id.kids_badge)
        kidTextView = view.findViewById(R.id.kids_text)
        // Fresh IDs per view instance, so a recreated view reports as a new screen occurrence.
        screenUuid = UUID.randomUUID().toString()
        linkedAppProfilesButtonUuid = UUID.randomUUID().toString()

        // Lets the loading view follow this fragment's lifecycle.
        fullScreenLoadingView.registerLifeCycleObserver(lifecycle)

        // Sets the default focus chain; the isKid observer later changes nameField's next field
        // depending on whether the birth date is shown.
        setupFormFields()

        // Disable left and right key swipe
        disableLeftAndRightKeyEvent(kidSwitchGroup)
        disableLeftAndRightKeyEvent(nameField)
        disableLeftAndRightKeyEvent(birthDateField)
        disableLeftAndRightKeyEvent(profileIcon)
        disableLeftAndRightKeyEvent(linkedAppProfilesButton)

        // A null value counts as not loading. When loading ends, the title and subtitle reappear
        // and focus may jump to submit if an import is already complete.
        viewModel.loading.observe(viewLifecycleOwner, {
            if (it == true) {
                fullScreenLoadingView.visibility = View.VISIBLE
                title.visibility = View.GONE
                subtitle.visibility = View.GONE
            } else {
                fullScreenLoadingView.visibility = View.GONE
                title.visibility = View.VISIBLE
                subtitle.visibility = View.VISIBLE
                requestFocusIfDataIsPrefilled()
            }
        })

        // The button label depends only on EDIT versus anything else. Kid-switch visibility, title
        // and subtitle are recomputed because they all depend on the mode.
        viewModel.mode.observe(viewLifecycleOwner, {
            if (it == Mode.EDIT) {
                submitButton.setText(getString(R.string.button_save_text))
            } else {
                submitButton.setText(getString(R.string.button_add_text))
            }
            updateByKidsMode()
            updateUIByMode()
        })

        // Built once per view and reused for every click on a disabled kid switch; its confirm
        // button calls back into onConfirmButtonClick.
        val kidLimitFragment = InfoFragment.newInstance(
            title = getString(R.string.kid_profile_limit_error_title),
            subtitle = getString(R.string.kid_profile_limit_error_subtitle,
                URLUtils.getUrl(R.string.kid_profile_limit_error_subtitle)
            ), this
        )

        // On click listener for kid profiles toggle
        kidSwitchGroup.setOnClickListener {
            // Once the profile limit has been reached user cannot select kid profile and instead
            // the kid-limit error message fragment will be shown to the users.
            if (kidSwitchGroup.isDisabled()) {
                // The tag is the class's simple name, the same tag the error observer uses for its
                // InfoFragment.
                kidLimitFragment.show(childFragmentManager, InfoFragment::class.java.simpleName)
            } else {
                viewModel.onCheckBoxClick()
            }
        }
        // Only the disabled look is set here; the click listener above checks isDisabled to choose
        // between the limit dialog and a toggle.
        viewModel.isKidSwitchDisabled.observe(viewLifecycleOwner, {
            kidSwitchGroup.setDisabled(it)
        })
        // Kids get a visible birth date field, so focus goes name to birth date to icon. Otherwise
        // the birth date is hidden and name links straight to the icon button. Titles are
        // refreshed because their resource names include the kid or general suffix.
        viewModel.isKid.observe(viewLifecycleOwner, {
            if (it) {
                kidSwitchGroup.gainSelect()
                birthDateField.visibility = View.VISIBLE
                nameField.setNextField(birthDateField)
                kidBadge.visibility = View.VISIBLE
                kidTextView.visibility = View.VISIBLE
            } else {
                kidSwitchGroup.loseSelect()
                birthDateField.visibility = View.GONE
                nameField.setNextField(profileIcon)
                kidBadge.visibility = View.GONE
                kidTextView.visibility = View.GONE
            }
            updateUIByMode()
        })

        // A null date leaves the field's current value unchanged.
        viewModel.birthDate.observe(viewLifecycleOwner, {
            if (it != null)
                birthDateField.setTime(it)
        })
        // Reads the mode at the time removable changes. Outside EDIT both remove views are hidden.
        // In EDIT, a removable profile shows the button, and a non-removable one shows removeText
        // in its place.
        viewModel.removable.observe(viewLifecycleOwner, {
        if (viewModel.mode.value != Mode.EDIT) {
            removeBtn.visibility = View.GONE
            removeText.visibility = View.GONE
        } else {
            if (it) {
                removeBtn.visibility = View.VISIBLE
                removeText.visibility = View.GONE
            } else {
                removeBtn.visibility = View.GONE
                removeText.visibility = View.VISIBLE
            }
        }
        })

        // A null name leaves the field text unchanged.
        viewModel.name.observe(viewLifecycleOwner, {
            if (it != null)
                nameField.setText(it)
        })
        // Map of input key to a list of string resource IDs. Each field shows its error state when
        // its own list is non-empty, and the message combines all lists.
        viewModel.errorStringsByInput.observe(viewLifecycleOwner, {
            if (it == null) return@observe
            val nameErrorStates = it["nameErrorState"]
            nameField.setErrorState(nameErrorStates != null && nameErrorStates.isNotEmpty())
            val birthDateErrorStates = it["birthDateErrorState"]
            birthDateField.setErrorState(birthDateErrorStates != null && birthDateErrorStates.isNotEmpty())

            // Shows at most two messages: one ID gives that string, and two or more give the first
            // two joined by list_of_two. For example, [a, b, c] displays a and b.
            val errorStringResIds = it.values.flatten()
            if (errorStringResIds.isNotEmpty()) {
                when (errorStringResIds.size) {
                    1 -> errorMsg.text = getString(errorStringResIds[0])
                    else -> {
                        errorMsg.text =
                            getString(
                                R.string.list_of_two,
                                getString(errorStringResIds[0]),
                                getString(errorStringResIds[1])
                            )
                    }
                }
                errorMsg.visibility = View.VISIBLE
                // Announcing from the submit button lets screen reader users hear the error right
                // after a failed submit.
                submitButton.announceForAccessibility(errorMsg.text)
            } else {
                errorMsg.visibility = View.GONE
            }
        })
        // On click listener for profile icon picker button
        profileIcon.setOnClickListener {
            // A null isKid opens the picker as non-kid; the chosen avatar returns through
            // onAvatarIconClick.
            AvatarPickerFragment.newInstance(
                imageLoader,
                profileRepository,
                viewModel.isKid.value ?: false,
                this
            ).show(childFragmentManager, AvatarPickerFragment::class.java.simpleName)
        }

        // Cancel button tracks the option and calls onBackPressed
        cancelButton.setOnClickListener {
            // Each click gets its own event ID, linked to the screen by parentUuid.
            val optionInstanceUuid = UUID.randomUUID().toString()
            when (viewModel.mode.value) {
                Mode.CREATE -> {
                    profileManagerScreenAnalytics.trackProfileOption(
                        uuid = optionInstanceUuid,
                        optionName = OptionName.CANCEL_CREATE_PROFILE,
                        isKid = viewModel.isKid.value ?: false,
                        isForeign = viewModel.isForeign,
                        parentUuid = screenUuid
                    )
                }
                Mode.EDIT -> {
                    profileManagerScreenAnalytics.trackProfileOption(
                        uuid = optionInstanceUuid,
                        optionName = OptionName.CANCEL_EDIT_PROFILE,
                        isKid = viewModel.isKid.value ?: false,
                        isForeign = viewModel.isForeign,
                        parentUuid = screenUuid
                    )
                }
                Mode.IMPORT -> {
                    profileManagerScreenAnalytics.trackProfileOption(
                        uuid = optionInstanceUuid,
                        optionName = OptionName.CANCEL_IMPORT_PROFILE,
                        isKid = viewModel.isKid.value ?: false,
                        isForeign = viewModel.isForeign,
                        parentUuid = screenUuid
                    )
                }
                // With no mode yet, nothing is tracked, but the back action below still runs.
                null -> {}
            }
            // Leaves the screen by delegating to the activity's back handling rather than removing
            // the fragment directly.
            activity!!.onBackPressed()
        }

        // Submit button tracks the option and submits the form
        submitButton.setOnClickListener {
            // Tracking runs before submit so the option event is recorded whether or not the
            // submission later succeeds.
            val optionInstanceUuid = UUID.randomUUID().toString()
            when (viewModel.mode.value) {
                Mode.CREATE -> {
                    profileManagerScreenAnalytics.trackProfileOption(
                        uuid = optionInstanceUuid,
                        optionName = OptionName.CREATE,
                        isKid = viewModel.isKid.value ?: false,
                        isForeign = viewModel.isForeign,
                        parentUuid = screenUuid
                    )
                }
                Mode.EDIT -> {
                    profileManagerScreenAnalytics.trackProfileOption(
                        uuid = optionInstanceUuid,
                        optionName = OptionName.EDIT,
                        isKid = viewModel.isKid.value ?: false,
                        isForeign = viewModel.isForeign,
                        parentUuid = screenUuid
                    )
                }
                Mode.IMPORT -> {
                    profileManagerScreenAnalytics.trackProfileOption(
                        uuid = optionInstanceUuid,
                        optionName = OptionName.IMPORT,
                        isKid = viewModel.isKid.value ?: false,
                        isForeign = viewModel.isForeign,
                        parentUuid = screenUuid
                    )
                }
                null -> {}
            }
            // Called for every mode, including a null mode.
            viewModel.submit()
        }

        // Adds to the default node info rather than replacing it, since super runs first.
        ViewCompat.setAccessibilityDelegate(submitButton, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Lets screen readers describe the submit button by the error message
                info.extras.putInt(ACCESSIBILITY_DESCRIBED_BY_KEY, R.id.error_msg)
            }
        })

        // On click listener for remove button
        removeBtn.setOnClickListener {
            RemoveModalFragment.newInstance(this).show(childFragmentManager, RemoveModalFragment::class.java.simpleName)
        }

        // A successful load notifies the view model. A failure is ignored here, because the error
        // drawable set on the request covers the avatar view.
        val onImageLoadedListener = object: ImageRequest.OnImageLoadedListener {
            override fun onImageLoaded() {
                viewModel.onImageResourceReady()
            }

            override fun onImageLoadFailed() {}

        }

        // Load avatar image into avatarView
        val scalePixel = resources.getDimensionPixelOffset(R.dimen.profile_avatar_width_selected)
        // Shown when the avatar image fails to load.
        val placeholder = ResourcesCompat.getDrawable(resources, R.drawable.ic_profile_avatar_offline_116dp, null)
        // Reloads on every avatar change; a null avatar passes a null URI into the helper. The
        // same listener instance serves every request.
        viewModel.avatar.observe(viewLifecycleOwner, {
            imageLoader.with(avatarView.context)
                .load(it?.uri.toStringWithMsaParametersOrEmpty(scalePixel, AVATAR_IMAGE_FORMAT))
                .error(placeholder)
                .listener(onImageLoadedListener)
                .override(scalePixel)
                .into(avatarView)
        })

        // Observe the error liveData, show error fragment when receiving the error
        viewModel.error.observe(viewLifecycleOwner, {
            // A null error is skipped. The dialog's confirm button calls onConfirmButtonClick,
            // which hands off to viewModel.onConfirmError.
            if (it != null) {
                InfoFragment.newInstance(it.getTitle(resources), it.getSubtitle(resources), this)
                    .show(childFragmentManager, InfoFragment::class.java.simpleName)
            }
        })

        // Support for kids mode can arrive after the mode, so switch visibility is recomputed here
        // too.
        viewModel.isKidsModeSupported.observe(viewLifecycleOwner, {
            updateByKidsMode()
        })

        // No modal while the full-screen loader is visible. Otherwise true shows the modal and
        // false looks it up by the same tag and dismisses it if present.
        viewModel.isWaitingOperationResponse.observe(viewLifecycleOwner, {
            if (viewModel.loading.value == true) {
                return@observe
            }

            if (it) {
                LoadingModalFragment().show(childFragmentManager, LoadingModalFragment::class.java.simpleName)
            } else {
                val dialogFragment = childFragmentManager.findFragmentByTag(LoadingModalFragment::class.java.simpleName) as DialogFragment?
                dialogFragment?.dismiss()
            }
        })
    }

    //region Linked App Profile Button Operations
    private fun showLinkedProfileAppButton() {
        // A null context or package manager yields null, which is treated the same as finding no
        // activity.
        val linkedProfileActivities = context?.packageManager?.queryIntentActivities(
            linkedProfileActivityIntent,
            0
        )

        // No resolving activity hides the button, even if it was visible before.
        if (linkedProfileActivities.isNullOrEmpty()) {
            Log.i(TAG, LINKED_APP_PROFILE_ACTIVITY_NOT_AVAILABLE)
            linkedAppProfilesButton.visibility = View.GONE
            return
        }

        // The click and focus listeners and the appear event are set only when the button goes
        // from hidden to visible. Repeated updateUIByMode calls therefore do not log duplicate
        // appear events.
        if (linkedAppProfilesButton.visibility != View.VISIBLE) {
            linkedAppProfilesButton.visibility = View.VISIBLE

            linkedAppProfilesButton.setOnClickListener {
                Log.i(TAG, "Starting Linked App Profiles Settings Activity.")
                profileManagerScreenAnalytics.trackClick(
                    uuid = linkedAppProfilesButtonUuid,
                    optionName = OptionName.LINKED_APP_PROFILES_BUTTON,
                    parentUuid = screenUuid,
                    ProfileManagerScreenAnalytics.DEFAULT_POSITION
                )
                // Counts each launch of the linked-profile settings.
                metricsRecorder.recordCount(TAG, MetricsName.LINKED_APP_PROFILES_SETTING)
                // The lazy intent is shared across clicks, so each click overwrites the profile ID
                // extra with the current pid before starting.
                linkedProfileActivityIntent.putExtra(
                    LINKED_APP_PROFILE_EXTRA_KEY_PROFILE_ID, viewModel.pid
                )
                startActivity(linkedProfileActivityIntent)
            }

            // Logged once per transition to visible, under the same button UUID used for click and
            // focus events.
            profileManagerScreenAnalytics.trackAppear(
                uuid = linkedAppProfilesButtonUuid,
                optionName = OptionName.LINKED_APP_PROFILES_BUTTON,
                parentUuid = screenUuid,
                ProfileManagerScreenAnalytics.DEFAULT_POSITION
            )

            // Only gaining focus is tracked; losing focus is ignored.
            linkedAppProfilesButton.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    profileManagerScreenAnalytics.trackFocus(
                        uuid = linkedAppProfilesButtonUuid,
                        optionName = OptionName.LINKED_APP_PROFILES_BUTTON,
                        parentUuid = screenUuid,
                        ProfileManagerScreenAnalytics.DEFAULT_POSITION
                    )
                }
            }
        }
    }
    //endregion

    override fun onResume() {
        super.onResume()

        // With no mode yet, no appear event is sent; onPause follows the same rule for disappear.
        viewModel.mode.value?.let {
            when (it) {
                Mode.EDIT -> {
                    profileManagerScreenAnalytics.trackAppear(
                        uuid = screenUuid,
                        screenName = ProfileManagerScreenAnalytics.ScreenName.EDIT_PROFILE_SCREEN
                    )
                }
                Mode.CREATE -> {
                    profileManagerScreenAnalytics.trackAppear(
                        uuid = screenUuid,
                        screenName = ProfileManagerScreenAnalytics.ScreenName.NEW_PROFILE_SCREEN
                    )
                }
                Mode.IMPORT -> {
                    profileManagerScreenAnalytics.trackAppear(
                        uuid = screenUuid,
                        screenName = ProfileManagerScreenAnalytics.ScreenName.IMPORT_PROFILE_SCREEN
                    )
                }
            }
        }
    }

    /**
     * Mirrors onResume so every appear event for screenUuid gets a matching disappear event with
     * the same screen name.
     */
    override fun onPause() {
        super.onPause()

        viewModel.mode.value?.let {
            when (it) {
                Mode.EDIT -> {
                    profileManagerScreenAnalytics.trackDisappear(
                        uuid = screenUuid,
                        screenName = ProfileManagerScreenAnalytics.ScreenName.EDIT_PROFILE_SCREEN
                    )
                }
                Mode.CREATE -> {
                    profileManagerScreenAnalytics.trackDisappear(
                        uuid = screenUuid,
                        screenName = ProfileManagerScreenAnalytics.ScreenName.NEW_PROFILE_SCREEN
                    )
                }
                Mode.IMPORT -> {
                    profileManagerScreenAnalytics.trackDisappear(
                        uuid = screenUuid,
                        screenName = ProfileManagerScreenAnalytics.ScreenName.IMPORT_PROFILE_SCREEN
                    )
                }
            }
        }
    }

    /**
     * Wires field input into the view model and sets the default focus chain: name, then birth
     * date, then the icon button.
     */
    private fun setupFormFields() {
        nameField.setOnProcessInputListener(object : FormField.OnProcessInputListener {
            override fun process(value: String) {
                viewModel.onNameChanged(value)
            }
        })
        birthDateField.setOnProcessInputListener(object : FormField.OnProcessInputListener {
            override fun process(value: String) {
                // The birth date field's value is parsed as a Long; a non-numeric string would
                // throw NumberFormatException here.
                viewModel.onBirthDateChanged(value.toLong())
            }
        })
        // The isKid observer may later replace this with profileIcon when the birth date is
        // hidden.
        nameField.setNextField(birthDateField)
        birthDateField.setBackField(nameField)
        birthDateField.setNextField(profileIcon)
    }

    /**
     * Called by RemoveModalFragment when removal is confirmed; the UNENROLL event is logged before
     * the view model acts.
     */
    override fun onRemoveButtonClick() {
        val optionInstanceUuid = UUID.randomUUID().toString()
        profileManagerScreenAnalytics.trackProfileOption(
            uuid = optionInstanceUuid,
            optionName = OptionName.UNENROLL,
            isKid = viewModel.isKid.value ?: false,
            isForeign = viewModel.isForeign,
            parentUuid = screenUuid
        )

        viewModel.unenrollProfile()
    }

    /**
     * Moving focus to submit after picking an avatar leaves the form one press from submitting.
     */
    override fun onAvatarIconClick(avatar: Avatar) {
        viewModel.onAvatarSelected(avatar)
        submitButton.requestFocus()
    }

    /**
     * Lets the host activity set the listener that is
     * notified when a submission succeeds.
     */
    fun setOnSubmissionSucceedHandler(onSubmissionListener: OnSubmissionListener) {
        // Must run before onViewCreated, because the view model factory reads this field when the
        // view model is first used.
        this.onSubmissionListener = onSubmissionListener
    }

    /**
     * Shared by the kid-limit dialog and the error dialog; both confirmations go to
     * viewModel.onConfirmError.
     */
    override fun onConfirmButtonClick() {
        viewModel.onConfirmError()
    }

    @SuppressLint("DefaultLocale")
    private fun updateUIByMode() {
        // Kotlin's lowercase() uses the invariant locale. A null mode becomes the text "null".
        val mode = viewModel.mode.value.toString().lowercase()
        val profileTypeStringResourcePostfix = if (viewModel.isKid.value == true) {
            KID_RESOURCE_POSTFIX
        } else {
            GA_RESOURCE_POSTFIX
        }
        // For example, EDIT with a kid profile looks up edit_page_title_kid, and CREATE with a
        // general profile looks up create_page_title_ga.
        title.text = getStringResourceByName("${mode}_page_title_${profileTypeStringResourcePostfix}")
        subtitle.text = getStringResourceByName("manage_page_subtitle_${profileTypeStringResourcePostfix}")

        // Only an edited non-kid profile can offer linked app profiles; every other case hides the
        // button.
        if (viewModel.mode.value == Mode.EDIT && viewModel.isKid.value != true) {
            showLinkedProfileAppButton()
        } else {
            linkedAppProfilesButton.visibility = View.GONE
        }
    }

    private fun getStringResourceByName(
        resourceName: String
    ): String {
        // getIdentifier returns 0 when no resource has that name, and getString(0) then throws
        // Resources.NotFoundException.
        return getString(resources.getIdentifier(resourceName, "string", context!!.packageName))
    }

    /**
     * Only in IMPORT mode, focus moves to submit once the required data is present. An adult needs
     * a non-empty name and an avatar, and a kid also needs a birth date.
     */
    private fun requestFocusIfDataIsPrefilled() {
        if (viewModel.mode.value == Mode.IMPORT) {
            val isNameAndAvatarFilled = !viewModel.name.value.isNullOrEmpty() && viewModel.avatar.value != null
            val isChildInfoFilled = viewModel.birthDate.value != null
            val isKid = viewModel.isKid.value!!

            // A kid missing any of name, avatar or birth date keeps its current focus.
            if (isKid && (!isNameAndAvatarFilled || !isChildInfoFilled)) return
            if (!isKid && !isNameAndAvatarFilled) return

            submitButton.requestFocus()
        }
    }

    private fun updateByKidsMode() {
        // The switch is shown only in CREATE mode when kids mode is supported and forKidOnly is
        // exactly false; a null forKidOnly hides it.
        if (viewModel.mode.value == Mode.CREATE && viewModel.isKidsModeSupported.value == true && viewModel.forKidOnly.value == false) {
            kidSwitchGroup.visibility = View.VISIBLE
        } else {
            kidSwitchGroup.visibility = View.GONE
        }

        // In CREATE mode with kids supported, focus goes to the switch unless it is disabled by
        // the profile limit.
        if (viewModel.mode.value == Mode.CREATE && viewModel.isKidsModeSupported.value == true) {
            if (!kidSwitchGroup.isDisabled()) {
                kidSwitchGroup.requestFocus()
            }
        }
    }

    /**
     * Returning true consumes D-pad left and right so the view never handles them; every other key
     * returns false and is handled as usual.
     */
    private fun disableLeftAndRightKeyEvent(
        view: View
    ) {
        // Consumes D-pad left and right key events
        view.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        }
    }

    //region Linked Profile Activity Intent
    private val linkedProfileActivityIntent: Intent by lazy {
        // Parsed on first use and reused afterwards, so extras put on it carry over between
        // launches until overwritten.
        Intent.parseUri(LINKED_APP_PROFILE_ACTIVITY_INTENT_URI, 0)
    }
    //endregion

    interface OnSubmissionListener {
        /**
         * Both arguments default to null, so implementers may receive neither a result intent nor
         * a profile ID.
         */
        fun onSubmissionSuccess(intent: Intent? = null, pid: String? = null)
    }
}
