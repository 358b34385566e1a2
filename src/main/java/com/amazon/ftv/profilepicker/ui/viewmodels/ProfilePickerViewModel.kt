package com.amazon.ftv.profilepicker.ui.viewmodels

import android.os.Bundle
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
import com.amazon.ftv.profilepicker.network.Resource
import com.amazon.ftv.profilepicker.repository.AdultValidatedStateRepository
import com.amazon.ftv.profilepicker.repository.KidsProfileRepository
import com.amazon.ftv.profilepicker.repository.ProfileRepository
import com.amazon.ftv.profilepicker.ui.utils.combineWith
import com.amazon.ftv.profilepickersharedlib.BroadcastContract
import com.amazon.ftv.profilepickersharedlib.domain.Error
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import com.amazon.ftv.profilepickersharedlib.receiver.ProfileEventBroadcastReceiver
import kotlinx.coroutines.launch

/**
 * [ViewModel] responsible for contain the states required for the viewers modals to be display and profile transitions.
 * As [ViewModel]s are created via the factory pattern, [SavedStateHandle] should be utilized in order to persist data.
 *
 * @param profileRepository
 * retrieve the [Resource] containing the enrolled profiles.
 * @param adultValidatedStateRepository
 * retrieve the adult validated state
 * @param kidsProfileRepository
 * retrieve display logic for kids and pin states.
 * @param lifecycle
 * Listen to the owners lifecycle methods.
 *
 * @property profilesMediator [MediatorLiveData] combining the loading states; it holds `Loading` while
 * - [_profiles] is `Loading`
 * - the account may be a kid and [isPinEnabled] is `Loading`
 * - [_isKidsModeSupported] is `Loading`
 * unless [_profiles] holds an `Error`; otherwise it holds the value of [_profiles].
 * Note: the value is only set when it changes.
 * @property _profiles in memento [MutableLiveData] with the [Resource] containing the enrolled profiles.
 * @property _error [MutableLiveData] with the [Error] details that need to be displayed to the user.
 * @property _isKidsModeSupported [MutableLiveData] holding value to show the state when retrieving if Kids Mode is supported.
 * @property isPinEnabled: [MutableLiveData] with the pin state and pin display logic for kid profile.
 * @property _isCurrentAccountKid [MutableLiveData] with the current accounts relationship to the kid status.
 * @property _returnedRequestCode [MutableLiveData] holding the returned request code.
 * @property clickListenerDisabled Whether view clicks should be ignored. It is reset to false once the ON_RESUME
 * state is reached.
 */
class ProfilePickerViewModel(
    private val profileRepository: ProfileRepository,
    private val adultValidatedStateRepository: AdultValidatedStateRepository,
    private val kidsProfileRepository: KidsProfileRepository,
    lifecycle: Lifecycle,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel(), LifecycleObserver, ProfileEventBroadcastReceiver.ProfileEventHandler {

    var clickListenerDisabled: Boolean = false
  private val _isCurrentAccountKid: MutableLiveData<Boolean> = savedStateHandle.getLiveData(IS_CURRENT_ACCOUNT_KID_KEY)
  private val _isAdultValidated: MutableLiveData<Boolean> = savedStateHandle.getLiveData(IS_ADULT_VALIDATED)
  private val _error: MutableLiveData<Error?> = MutableLiveData()
  private val _isKidsModeSupported: MutableLiveData<Resource<Boolean>> = MutableLiveData(Resource.Loading())
  private val isPinEnabled: MutableLiveData<Resource<Boolean>> = MutableLiveData(Resource.Loading())
  private val profilesMediator: MediatorLiveData<Resource<List<Profile>>> = MediatorLiveData()
  private val _returnedRequestCode: MutableLiveData<Int?> = MutableLiveData()
  internal val _profiles: MutableLiveData<Resource<List<Profile>>> = MutableLiveData(Resource.Loading())

  val isCurrentAccountKid: LiveData<Boolean>
    get() = _isCurrentAccountKid
  val isAdultValidated: LiveData<Boolean>
    get() = _isAdultValidated
  val profiles: LiveData<Resource<List<Profile>>>
    get() = profilesMediator
  val error: LiveData<Error?>
    get() = _error
  val returnedRequestCode: LiveData<Int?>
    get() = _returnedRequestCode
  val isKidsModeSupported: LiveData<Boolean> = Transformations.map(_isKidsModeSupported) { retrieveBooleanFromResource(it) }
  /**
   * A null kid status counts as false. Actions are locked only when the account is a kid and the
   * pin state is a Success holding true.
   */
  val areGaActionsLocked: LiveData<Boolean> = _isCurrentAccountKid.combineWith(isPinEnabled) { isKid, pinEnabled ->
    isKid ?: false && retrieveBooleanFromResource(pinEnabled)
  }

  init {
    // This defaults to false so the pin check does not hold profiles in Loading before the first
    // resume. A value already restored by the SavedStateHandle is kept.
    if (!savedStateHandle.contains(IS_CURRENT_ACCOUNT_KID_KEY)) {
      savedStateHandle[IS_CURRENT_ACCOUNT_KID_KEY] = false
    }
    setupProfilesMediator()
    // Registering here means this object's ON_RESUME handler runs each time the given lifecycle
    // resumes.
    lifecycle.addObserver(this)
  }

  private fun setupProfilesMediator() {
    // The mediator starts as Loading until a source emits.
    profilesMediator.value = LOADING_RESOURCE
    profilesMediator.addSource(_profiles) { combineLoadingResources() }
    profilesMediator.addSource(isPinEnabled) { combineLoadingResources() }
    profilesMediator.addSource(_isKidsModeSupported) { combineLoadingResources() }
  }

  private fun combineLoadingResources() {
    val combinedResource =
      if ((_profiles.value is Resource.Loading || (_isCurrentAccountKid.value != false && isPinEnabled.value is Resource.Loading) || _isKidsModeSupported.value is Resource.Loading) &&
          (_profiles.value !is Resource.Error)
      ) {
        LOADING_RESOURCE
      } else {
        _profiles.value
      }
    // This skips emitting an equal value again, so observers are not re-notified when another
    // source changes but the combined result does not.
    if (combinedResource != profilesMediator.value) {
      profilesMediator.value = combinedResource
    }
  }

  /**
   * All four profile actions trigger a full reload. Other actions, or null, are ignored.
   */
  override fun onReceiveEvent(action: String?) {
    when (action) {
      BroadcastContract.ACTION_PROFILE_UNENROLLED -> loadProfiles()
      BroadcastContract.ACTION_PROFILE_ENROLLED -> loadProfiles()
      BroadcastContract.ACTION_PROFILE_UPDATED -> loadProfiles()
      BroadcastContract.ACTION_PROFILE_REMOVED -> loadProfiles()
    }
  }

  class Factory(
      private val profileRepository: ProfileRepository,
      private val adultValidatedStateRepository: AdultValidatedStateRepository,
      private val kidsProfileRepository: KidsProfileRepository,
      private val lifecycle: Lifecycle,
      owner: SavedStateRegistryOwner,
      defaultArgs: Bundle? = null,
  ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
      // Only ProfilePickerViewModel or one of its supertypes can be built here. Any other class
      // throws.
      return if (modelClass.isAssignableFrom(ProfilePickerViewModel::class.java)) {
        ProfilePickerViewModel(profileRepository, adultValidatedStateRepository, kidsProfileRepository, lifecycle, handle) as T
      } else {
        throw IllegalArgumentException("Unable to construct viewmodel")
      }
    }
  }

  fun setError(error: Error?) {
    _error.value = error
  }

  var requestCode: Int?
    get() = _returnedRequestCode.value
    set(requestCode) {
      _returnedRequestCode.value = requestCode
    }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun onLifeCycleResume() {
    // Every resume reloads all state and clears any shown error.
    loadProfiles()
    loadKidStatus()
    loadAdultValidatedState()
    clearError()
    // Clicks ignored before this resume are accepted again from here.
    enableOnClick()
  }

  private fun enableOnClick() {
    clickListenerDisabled = false
  }

  private fun clearError() {
    _error.value = null
  }

  private fun retrieveBooleanFromResource(resource: Resource<Boolean>?): Boolean {
    var result = false
    // Loading, Error and null all map to false.
    if (resource is Resource.Success) {
      result = resource.data
    }
    return result
  }

  private fun loadKidStatus() {
    // This is set before the pin load, which runs only when this value is true. Adults therefore
    // leave isPinEnabled as Loading.
    _isCurrentAccountKid.value = kidsProfileRepository.isCurrentAccountChild()
    if (_isCurrentAccountKid.value == true) {
      viewModelScope.launch {
        isPinEnabled.value = kidsProfileRepository.isPinEnabled()
      }
    }
    viewModelScope.launch {
      _isKidsModeSupported.value = kidsProfileRepository.isKidsModeSupported()
    }
  }

  private fun loadAdultValidatedState() {
    _isAdultValidated.value = adultValidatedStateRepository.isAdultValidated()
  }

  private fun loadProfiles() {
    viewModelScope.launch {
      // A previous Error would bypass the Loading rule in the mediator, so it is reset to Loading
      // first to show the retry as loading.
      if (_profiles.value is Resource.Error) {
        _profiles.value = LOADING_RESOURCE
      }
      _profiles.value = profileRepository.getEnrolledProfiles()
    }
  }

    companion object {

        internal val LOADING_RESOURCE: Resource.Loading<List<Profile>> = Resource.Loading()

        const val IS_CURRENT_ACCOUNT_KID_KEY: String = "isCurrentAccountKid"
        const val IS_ADULT_VALIDATED: String = "isAdultValidated"
    }
}
