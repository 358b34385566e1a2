/*
 * Backs a profile form that creates, edits or imports a profile, keeping most form fields as
 * LiveData taken from a SavedStateHandle so they survive process recreation. The init block seeds
 * missing saved-state defaults, links avatar auto-selection to the kid flag and the loaded avatar
 * collections, and recomputes a page-loading flag whenever its inputs change, then fills the
 * fields according to the mode. User edits come in through the change and click handlers. submit
 * validates, then calls the repository method for the current mode in viewModelScope and sends
 * results to the submission listener or to the error LiveData. The observed lifecycle drives the
 * kids-mode check on resume and cancels running requests on pause.
 */
package com.amazon.ftv.profilepicker.ui.viewmodels

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.amazon.ftv.profilepicker.R
import com.amazon.ftv.profilepicker.network.Resource
import com.amazon.ftv.profilepicker.repository.ActiveProfileRepository
import com.amazon.ftv.profilepicker.repository.KidsProfileRepository
import com.amazon.ftv.profilepicker.repository.ProfileRepository
import com.amazon.ftv.profilepicker.ui.ProfileManagerFragment
import com.amazon.ftv.profilepickersharedlib.datasources.KidsListener
import com.amazon.ftv.profilepickersharedlib.domain.Avatar
import com.amazon.ftv.profilepickersharedlib.domain.Error
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import java.util.Calendar
import java.util.GregorianCalendar
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Registers itself in init as an observer of the lifecycle passed in, so the resume and pause
 * handlers below follow that lifecycle rather than the ViewModel's own lifetime.
 */
class ProfileManagerViewModel(
    private val profileRepository: ProfileRepository,
    private val kidsProfileRepository: KidsProfileRepository,
    private val activeProfileRepository: ActiveProfileRepository,
    private val onSubmissionListener: ProfileManagerFragment.OnSubmissionListener,
    private val kidsListener: KidsListener,
    lifecycle: Lifecycle,
    savedStateHandle: SavedStateHandle
) : ViewModel(), LifecycleObserver {
    /**
     * Read from the saved key "pid" and replaced by the imported profile's id in IMPORT mode; EDIT
     * and IMPORT submissions and unenrollProfile cannot proceed without it.
     */
    internal var pid: String? = null
    /**
     * Set when the kid checkbox clears the avatar; while true, checkLoading reports not loading,
     * and selectAvatar resets it once it assigns a new avatar.
     */
    private var needResetAvatar = false
    /**
     * Taken from the saved key "profile"; initDataByMode reads it only in IMPORT mode.
     */
    private var importedProfile: Profile? = null
    private val _name: MutableLiveData<String?>
    private val _isKid: MutableLiveData<Boolean>
    private val _forKidOnly: MutableLiveData<Boolean>
    private val _birthDate: MutableLiveData<Calendar?>
    private val _avatar = MediatorLiveData<Avatar?>()
    /**
     * Kept in saved state so that removable is restored together with it.
     */
    internal val _isDefault: MutableLiveData<Boolean> = savedStateHandle.getLiveData(IS_DEFAULT_KEY)
    /**
     * False whenever the profile is marked default.
     */
    private val _removable: LiveData<Boolean> = Transformations.map(_isDefault) { isDefault -> !isDefault }
    private val _mode: MutableLiveData<Mode>
    /**
     * Maps NAME_ERROR_STATE_KEY or BIRTH_DATE_ERROR_STATE_KEY to lists of string resource ids that
     * are shown under the matching input.
     */
    private val _errorStringsByInput: MutableLiveData<Map<String, List<Int>>?>
    /**
     * Starts as Loading, so checkLoading reports loading until the first check started on resume
     * completes.
     */
    private val _isKidsModeSupported: MutableLiveData<Resource<Boolean>> = MutableLiveData(Resource.Loading())
    /**
     * Exposes only Success data; Loading and Error both map to false.
     */
    val isKidsModeSupported: LiveData<Boolean>
    private val _isKidSwitchDisabled = MutableLiveData(false)
    /**
     * Both collection maps start empty, so selectAvatar does nothing until a load has filled them.
     */
    private val _kidAvatarsByCollectionName: MutableLiveData<Map<String, List<Avatar>>> = MutableLiveData(emptyMap())
    private val _avatarsByCollectionName: MutableLiveData<Map<String, List<Avatar>>> = MutableLiveData(emptyMap())

    // Internal events
    // Errors to be presented as dialog
    internal val _error = MutableLiveData<Error?>()

    // Whole page loading state
    private val _loading = MediatorLiveData<Boolean>()
    /**
     * Blocks a second submit or unenroll while one is running; it is reset on error, on a missing
     * argument and on resume, but not on success.
     */
    internal val _isWaitingOperationResponse = MutableLiveData(false)
    /**
     * Set by onImageResourceReady; until it is true, checkLoading keeps reporting loading.
     */
    internal val avatarResourceReady = MutableLiveData(false)
    val name: LiveData<String?>
        get() = _name
    val isKid: LiveData<Boolean>
        get() = _isKid
    val forKidOnly: LiveData<Boolean>
        get() = _forKidOnly
    val birthDate: LiveData<Calendar?>
        get() = _birthDate
    val avatar: LiveData<Avatar?>
        get() = _avatar
    val mode: LiveData<Mode>
        get() = _mode
    val removable: LiveData<Boolean>
        get() = _removable
    val errorStringsByInput: LiveData<Map<String, List<Int>>?>
        get() = _errorStringsByInput
    val isKidSwitchDisabled: LiveData<Boolean>
        get() = _isKidSwitchDisabled

    // Public (external) events
    val error: LiveData<Error?>
        get() = _error
    val loading: LiveData<Boolean>
        get() = _loading
    val isWaitingOperationResponse: LiveData<Boolean>
        get() = _isWaitingOperationResponse

    /**
     * Copied from the imported or loaded profile and reset by clearData.
     */
    var isForeign = false
        private set

    enum class Mode {
        IMPORT, CREATE, EDIT
    }

    init {
        _name = savedStateHandle.getLiveData(PROFILE_NAME_KEY)
        _isKid = savedStateHandle.getLiveData("isKid")
        _forKidOnly = savedStateHandle.getLiveData("forKidOnly")
        _birthDate = savedStateHandle.getLiveData(PROFILE_BIRTH_DATE_KEY)
        _mode = savedStateHandle.getLiveData("mode")
        _errorStringsByInput = savedStateHandle.getLiveData(ERRORS_BY_INPUT_FIELD)
        pid = savedStateHandle["pid"]
        importedProfile = savedStateHandle["profile"]
        isForeign = importedProfile?.isForeign ?: false
        isKidsModeSupported = Transformations.map(_isKidsModeSupported) {
            if (it is Resource.Success) it.data
            else false
        }

        // Defaults are written only when a key is absent, so restored state is kept; a ViewModel
        // recreated in EDIT stays in EDIT instead of falling back to CREATE.
        if (!savedStateHandle.contains("mode")) savedStateHandle.set("mode", Mode.CREATE)
        if (!savedStateHandle.contains("isKid")) savedStateHandle.set("isKid", false)
        if (!savedStateHandle.contains(IS_DEFAULT_KEY)) savedStateHandle.set(IS_DEFAULT_KEY, false)
        if (!savedStateHandle.contains(NAME_ERROR_STATE_KEY)) savedStateHandle.set(NAME_ERROR_STATE_KEY, false)
        if (!savedStateHandle.contains(BIRTH_DATE_ERROR_STATE_KEY)) savedStateHandle.set(BIRTH_DATE_ERROR_STATE_KEY, false)
        if (!savedStateHandle.contains(ERRORS_BY_INPUT_FIELD)) savedStateHandle.set(ERRORS_BY_INPUT_FIELD, emptyMap<String, List<Int>>())

        // In CREATE mode, flipping the kid flag first tries to pick from the matching collection
        // already cached, then reloads that collection. The adult pick prefers DEFAULT_AVATAR_ID;
        // the kid pick is random.
        _avatar.addSource(_isKid) {
            if (_mode.value == Mode.CREATE) {
                if (it == true) {
                    selectAvatar(_kidAvatarsByCollectionName.value, false)
                    loadKidAvatars()
                } else {
                    selectAvatar(_avatarsByCollectionName.value, true)
                    loadAdultAvatars()
                }
            }
        }

        // Each newly loaded collection also calls selectAvatar, which acts only while no avatar is
        // set.
        _avatar.addSource(_kidAvatarsByCollectionName) { selectAvatar(it, false) }

        _avatar.addSource(_avatarsByCollectionName) { selectAvatar(it, true) }

        // Seeds an initial value before any source is attached, so loading has a value from the
        // start.
        _loading.value = checkLoading()

        // recompute the loading state whenever one of its inputs changes
        _loading.addSource(_name) {
            _loading.value = checkLoading()
        }

        _loading.addSource(_avatar) {
            _loading.value = checkLoading()
        }

        _loading.addSource(avatarResourceReady) {
            _loading.value = checkLoading()
        }

        _loading.addSource(_isKidsModeSupported) {
            _loading.value = checkLoading()
        }

        // register to the lifecycle change listener
        lifecycle.addObserver(this)
        // init the viewmodel according to the mode
        initDataByMode()
    }

    /**
     * Acts only when the map is non-empty, no avatar is set and the mode is CREATE. It flattens
     * all collections; for example {"A":[a1,a2],"B":[]} gives [a1,a2]. With selectDefault it takes
     * the avatar whose id is DEFAULT_AVATAR_ID if there is one, otherwise a random avatar. If
     * every list is empty, nothing is assigned and needResetAvatar stays as it was.
     */
    private fun selectAvatar(
        avatarsByCollectionName: Map<String, List<Avatar>>?,
        selectDefault: Boolean
    ) {
        if (avatarsByCollectionName != null && avatarsByCollectionName.isNotEmpty() && _avatar.value == null &&
            _mode.value == Mode.CREATE
        ) {
            val avatars = avatarsByCollectionName.values.flatten()
            if (avatars.isNotEmpty()) {
                _avatar.value = (if (selectDefault) avatars.find { avatar -> avatar.id == DEFAULT_AVATAR_ID }
                else null)
                    ?: avatars.random()

                needResetAvatar = false
            }
        }
    }

    /**
     * The flag and the cleared avatar are set before the kid flag flips. This way the _isKid
     * source finds no avatar and picks from the new collection, and checkLoading does not treat
     * the null avatar as loading.
     */
    fun onCheckBoxClick() {
        needResetAvatar = true
        _avatar.value = null
        _isKid.value = !_isKid.value!!
    }

    /**
     * Builds the calendar in the default time zone and removes only the birth date errors, leaving
     * any name error shown.
     */
    fun onBirthDateChanged(timeInMillis: Long) {
        _birthDate.value = GregorianCalendar().apply {
            setTimeInMillis(timeInMillis)
        }
        _errorStringsByInput.value = _errorStringsByInput.value?.filterNot { it.key == BIRTH_DATE_ERROR_STATE_KEY }
    }

    /**
     * Text equal to the current name leaves the name errors in place.
     */
    fun onNameChanged(name: String) {
        if (name != _name.value) {
            _name.value = name
            _errorStringsByInput.value = _errorStringsByInput.value?.filterNot { it.key == NAME_ERROR_STATE_KEY }
        }
    }

    /**
     * IMPORT copies fields from importedProfile and does nothing if there is none. EDIT loads the
     * profile asynchronously, or clears the fields when pid is missing. CREATE clears the fields.
     * Because mode was seeded first, a fresh handle ends up in CREATE.
     */
    private fun initDataByMode() {
        when (_mode.value) {
            Mode.IMPORT -> importedProfile?.let {
                pid = it.id
                _name.value = it.name
                _avatar.value = it.avatar
                _birthDate.value = it.birthDate
                _isKid.value = it.isKid
                isForeign = it.isForeign
            }
            Mode.EDIT -> pid?.let { loadProfile(it) } ?: clearData()
            Mode.CREATE -> clearData()
            else -> {
            }
        }
    }

    fun onAvatarSelected(avatar: Avatar) {
        _avatar.value = avatar
    }

    /**
     * Ignored while a request is in flight. Old field errors are cleared, then validateSubmission
     * writes the new ones, and only valid input launches the request for the current mode.
     */
    fun submit() {
        if (_isWaitingOperationResponse.value == true) return
        _errorStringsByInput.value = emptyMap()
        val isValidData = validateSubmission()
        if (isValidData) {
            viewModelScope.launch {
                try {
                    _isWaitingOperationResponse.value = true
                    // Each required value that is missing goes through nullArg, whose
                    // IllegalArgumentException is caught below and turned into a general error
                    // dialog.
                    val errorMsg = "%s value when in Mode ${_mode.value} is null!"
                    val resource = when (_mode.value) {
                        Mode.EDIT -> profileRepository.updateProfile(
                            pid ?: nullArg(
                                errorMsg.format("pid")
                            ),
                            _name.value ?: nullArg(errorMsg.format("name")),
                            _avatar.value?.id ?: nullArg(errorMsg.format("avatarId")),
                            _birthDate.value
                        )
                        // Import passes the whole Avatar, while edit and create pass only its id.
                        Mode.IMPORT -> profileRepository.importProfile(
                            pid ?: nullArg(
                                errorMsg.format("pid")
                            ),
                            _name.value ?: nullArg(errorMsg.format("name")),
                            _avatar.value ?: nullArg(errorMsg.format("avatarId")),
                            _birthDate.value
                        )
                        Mode.CREATE -> profileRepository.createProfile(
                            _name.value ?: nullArg(errorMsg.format("name")),
                            _avatar.value?.id ?: nullArg(errorMsg.format("avatarId")),
                            _isKid.value ?: nullArg(errorMsg.format("isKid")),
                            _birthDate.value
                        )
                        else -> throw IllegalStateException("Mode should be in EDIT, IMPORT, CREATE")
                    }
                    // For a kid profile, IMPORT and CREATE get an intent from kidsListener, while
                    // EDIT passes null, as adult profiles do. The waiting flag stays true after
                    // success.
                    if (resource is Resource.Success) {
                        resource.data.let {
                            if (_isKid.value == true) {
                                val intent = when (_mode.value) {
                                    Mode.IMPORT -> kidsListener.getOnImportKidProfileIntent(it)
                                    Mode.CREATE -> kidsListener.getOnCreateKidProfileIntent(it)
                                    else -> null
                                }
                                onSubmissionListener.onSubmissionSuccess(intent, it)
                            } else {
                                onSubmissionListener.onSubmissionSuccess(null, it)
                            }
                        }
                    } else if (resource is Resource.Error) {
                        _isWaitingOperationResponse.value = false
                        // A duplicate name is shown under the name field instead of in a dialog,
                        // replacing the whole error map.
                        if (resource.error?.errorType == Error.ErrorType.DUPLICATE_NAME_ERROR) {
                            // should reshow the duplicate name error to input
                            _errorStringsByInput.value = mapOf(NAME_ERROR_STATE_KEY to listOf(resource.error.subtitleId))
                        } else {
                            _error.value = resource.error
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    _isWaitingOperationResponse.value = false
                    handleNullArgument(e)
                }
            }
        }
    }

    /**
     * Ignored while a request is in flight. On success, a second coroutine chooses which profile
     * id to report: the active profile, else the first enrolled profile marked default, else null.
     */
    fun unenrollProfile() {
        if (_isWaitingOperationResponse.value == true) return
        viewModelScope.launch {
            try {
                _isWaitingOperationResponse.value = true
                val resource = profileRepository.unenrollProfile(
                    pid ?: nullArg("pid value when unenrollProfile is null!")
                )
                if (resource is Resource.Success) {
                    // Focus the active profile if there is one, otherwise the default profile
                    viewModelScope.launch {
                        // Any result other than Success, whether an error or loading, falls
                        // through to the default-profile lookup.
                        var id = when (val resource = activeProfileRepository.getActiveProfileId()) {
                            is Resource.Success -> resource.data
                            else -> null
                        }
                        if (id == null) id = when (val resource = profileRepository.getEnrolledProfiles()) {
                            is Resource.Success -> resource.data.firstOrNull { it.isDefault }?.id
                            else -> null
                        }
                        onSubmissionListener.onSubmissionSuccess(null, id)
                    }
                } else if (resource is Resource.Error) {
                    _isWaitingOperationResponse.value = false
                    _error.value = resource.error
                }
            } catch (e: IllegalArgumentException) {
                _isWaitingOperationResponse.value = false
                handleNullArgument(e)
            }
        }
    }

    /**
     * Dismisses the dialog and then retries the loads that left nothing behind. A collection map
     * that is empty, after an error or an empty result, is reloaded. The profile is reloaded only
     * when a pid exists and the name is still null.
     */
    fun onConfirmError() {
        _error.value = null
        // reload avatars that failed to load
        if (_kidAvatarsByCollectionName.value.isNullOrEmpty()) {
            loadKidAvatars()
        }

        if (_avatarsByCollectionName.value.isNullOrEmpty()) {
            loadAdultAvatars()
        }

        // only need load profile if not already loaded.
        pid?.let {
            if (_name.value == null) loadProfile(it)
        }
    }

    fun onImageResourceReady() {
        avatarResourceReady.value = true
    }

    /**
     * Results arrive asynchronously through processAvatarResource, which updates the kid map and
     * so triggers selectAvatar.
     */
    private fun loadKidAvatars() {
        viewModelScope.launch {
            val resource = profileRepository.getKidAvatarsByCollectionName()
            processAvatarResource(resource, true)
        }
    }

    private fun loadAdultAvatars() {
        viewModelScope.launch {
            val resource = profileRepository.getAdultAvatarsByCollectionName()
            processAvatarResource(resource, false)
        }
    }

    /**
     * On Success the collection keys are kept but avatars with a null uri are dropped, so
     * {"X":[a(uri), b(no uri)]} becomes {"X":[a]}. Error shows the dialog and stores an empty map,
     * and any other state stores an empty map, which lets onConfirmError retry later.
     */
    private fun processAvatarResource(
        resource: Resource<Map<String, List<Avatar>>>,
        isKid: Boolean
    ) {
        val liveData = if (isKid) _kidAvatarsByCollectionName else _avatarsByCollectionName
        when (resource) {
            // filter out avatars that is missing uri
            is Resource.Success -> {
                liveData.value = mutableMapOf<String, List<Avatar>>().apply {
                    resource.data.forEach { (key, value) -> put(key, value.filter { it.uri != null }) }
                }
            }
            is Resource.Error -> {
                _error.value = resource.error
                liveData.value = mapOf()
            }
            else -> {
                liveData.value = mapOf()
            }
        }
    }

    /**
     * Runs on every resume. It clears a waiting flag left by a request that pause cancelled, and
     * checks kids-mode support again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onLifeCycleResume() {
        _isWaitingOperationResponse.value = false
        updateKidsModeSupported()
    }

    private fun updateKidsModeSupported() {
        viewModelScope.launch {
            _isKidsModeSupported.value = kidsProfileRepository.isKidsModeSupported()
        }
    }

    /**
     * cancelChildren cancels the running coroutines but leaves viewModelScope usable, so later
     * launches still run.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onLifeCyclePause() {
        // cancel pending requests
        viewModelScope.coroutineContext.cancelChildren()
    }

    // validate the inputs for submission
    private fun validateSubmission(): Boolean {
        val errorStringsByInput = mutableMapOf<String, List<Int>>()
        if (_name.value.isNullOrBlank()) {
            errorStringsByInput[NAME_ERROR_STATE_KEY] = listOf(NAME_EMPTY_ERROR_RES)
        }
        if (_isKid.value == true) {
            if (_birthDate.value == null) {
                errorStringsByInput[BIRTH_DATE_ERROR_STATE_KEY] = listOf(BIRTH_DATE_EMPTY_ERROR_RES)
            }
        }

        _errorStringsByInput.value = errorStringsByInput
        return errorStringsByInput.isEmpty()
    }

    /**
     * The kid flag follows forKidOnly, so a kid-only entry starts with the kid box checked. The
     * avatar is not cleared here.
     */
    private fun clearData() {
        _name.value = null
        _birthDate.value = null
        _isDefault.value = false
        isForeign = false
        _isKid.value = _forKidOnly.value ?: false
    }

    /**
     * Fills the fields asynchronously. On error it shows the dialog and clears the fields, which
     * leaves the name null so onConfirmError can reload it.
     */
    private fun loadProfile(pid: String) {
        viewModelScope.launch {
            val resource = profileRepository.getProfile(pid)
            if (resource is Resource.Success) {
                resource.data.let {
                    _name.value = it.name
                    _avatar.value = it.avatar
                    _birthDate.value = it.birthDate
                    _isKid.value = it.isKid
                    _isDefault.value = it.isDefault
                    isForeign = it.isForeign
                }
            } else if (resource is Resource.Error) {
                _error.value = resource.error
                clearData()
            }
        }
    }

    /**
     * Returns Nothing, so it can sit on the right side of an elvis operator inside the argument
     * lists.
     */
    private fun nullArg(msg: String): Nothing = throw java.lang.IllegalArgumentException(msg)

    /**
     * Logs the message at the wtf level and shows a general error dialog instead of the exception
     * text.
     */
    private fun handleNullArgument(e: IllegalArgumentException) {
        Log.wtf(TAG, e.message)
        _error.value = Error(
            titleId = R.string.general_error_title,
            subtitleId = R.string.general_error_subtitle
        )
    }

    /**
     * Checked in order. A kids-mode check that is still loading always means loading. A pending
     * avatar reset means not loading. Otherwise the page is loading while the avatar is null, the
     * images are not ready, or the name is missing outside CREATE. For example, in EDIT with an
     * avatar set, images ready and name null, it stays true until loadProfile fills the name.
     */
    private fun checkLoading(): Boolean {
        return if (_isKidsModeSupported.value is Resource.Loading<*>) {
            true
        } else if (needResetAvatar) {
            false
        } else {
            // only CREATE mode can possibly have a null name before submit
            _avatar.value == null || avatarResourceReady.value != true ||
                (_mode.value != Mode.CREATE && _name.value == null)
        }
    }

    /**
     * Builds the ViewModel with the SavedStateHandle supplied by
     * AbstractSavedStateViewModelFactory, so the saved-state keys read in init come from the
     * owner's registry and defaultArgs.
     */
    class Factory(
        private val profileRepository: ProfileRepository,
        private val kidsProfileRepository: KidsProfileRepository,
        private val onSubmissionListener: ProfileManagerFragment.OnSubmissionListener,
        private val kidsListener: KidsListener,
        private val activeProfileRepository: ActiveProfileRepository,
        private val lifecycle: Lifecycle,
        owner: SavedStateRegistryOwner,
        defaultArgs: Bundle? = null
    ) :
        AbstractSavedStateViewModelFactory(owner, defaultArgs) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // Any class other than ProfileManagerViewModel or one of its supertypes is rejected
            // with an IllegalArgumentException.
            if (modelClass.isAssignableFrom(ProfileManagerViewModel::class.java)) {
                return ProfileManagerViewModel(
                    profileRepository,
                    kidsProfileRepository,
                    activeProfileRepository,
                    onSubmissionListener,
                    kidsListener,
                    lifecycle,
                    handle
                ) as T
            } else {
                throw IllegalArgumentException("Unable to construct viewmodel")
            }
        }
    }

    companion object {
        /**
         * Used as the log tag by handleNullArgument.
         */
        private val TAG = ProfileManagerViewModel::class.simpleName

        const val PROFILE_NAME_KEY = "profileName"

        const val NAME_ERROR_STATE_KEY = "nameErrorState"
        private val NAME_EMPTY_ERROR_RES = R.string.empty_name_error_message

        const val PROFILE_BIRTH_DATE_KEY = "birthDate"
        const val BIRTH_DATE_ERROR_STATE_KEY = "birthDateErrorState"
        private val BIRTH_DATE_EMPTY_ERROR_RES = R.string.empty_birth_date_error_message

        const val IS_DEFAULT_KEY = "isDefault"
        /**
         * Saved-state key for the map of errors for each input field.
         */
        const val ERRORS_BY_INPUT_FIELD = "errorsByInputField"

        // avatar preselected for new adult profiles
        private const val DEFAULT_AVATAR_ID = "amzn1.avatar.9fff6e69-85ed-4083-8cc9-28aa734bd1ae"
    }
}
