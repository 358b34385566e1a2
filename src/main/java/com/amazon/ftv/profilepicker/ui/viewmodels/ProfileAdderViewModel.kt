/*
 * Holds a profile-adding screen's suggested profiles, kids-mode support flag, error and loading
 * state as LiveData. The view model registers itself on the lifecycle passed in, so each ON_RESUME
 * launches both repository fetches in viewModelScope and ON_PAUSE cancels any still running.
 * Profile broadcasts trigger the same suggested-profile reload. A MediatorLiveData folds the two
 * fetch results into one loading flag. forKidOnly comes from the SavedStateHandle that the nested
 * Factory supplies.
 */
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
import com.amazon.ftv.profilepicker.repository.KidsProfileRepository
import com.amazon.ftv.profilepicker.repository.ProfileRepository
import com.amazon.ftv.profilepickersharedlib.BroadcastContract
import com.amazon.ftv.profilepickersharedlib.domain.Error
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import com.amazon.ftv.profilepickersharedlib.receiver.ProfileEventBroadcastReceiver
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class ProfileAdderViewModel(
    private val profileRepository: ProfileRepository,
    private val kidsProfileRepository: KidsProfileRepository,
    lifecycle: Lifecycle,
    private val savedStateHandle: SavedStateHandle
) : ViewModel(), LifecycleObserver, ProfileEventBroadcastReceiver.ProfileEventHandler {

    private val _isKidsModeSupported: MutableLiveData<Resource<Boolean>> = MutableLiveData(Resource.Loading())
    /**
     * Any state other than Success, including Loading and failures, maps to false, so kids mode
     * stays off until support is confirmed.
     */
    val isKidsModeSupported: LiveData<Boolean> = Transformations.map(_isKidsModeSupported) {
        if (it is Resource.Success) {
            it.data
        } else {
            false
        }
    }

    /**
     * Starts as Loading so checkLoading reports true until the first fetch result arrives.
     */
    private val _profiles: MutableLiveData<Resource<List<Profile>>> = MutableLiveData(Resource.Loading())

    private val _error: MutableLiveData<Error> = MutableLiveData()
    public val error: LiveData<Error> get() = _error

    private val _loading: MediatorLiveData<Boolean> = MediatorLiveData()

    /**
     * Read without a default, so the value stays null unless the saved state or the factory's
     * default args hold "forKidOnly".
     */
    private val _forKidOnly = savedStateHandle.getLiveData<Boolean>("forKidOnly")

    public val forKidOnly: LiveData<Boolean> get() = _forKidOnly

    public val loading: LiveData<Boolean> get() = _loading

    public val profiles: LiveData<Resource<List<Profile>>> get() = _profiles

    init {
        // Set before the sources are attached so observers see loading before either resource
        // emits.
        _loading.value = true
        setUpLoadingResources()
        lifecycle.addObserver(this)
    }

    private fun setUpLoadingResources() {
        _loading.addSource(_profiles) { checkLoading() }
        _loading.addSource(_isKidsModeSupported) { checkLoading() }
    }

    // Still loading while either resource is pending or no suggested profiles have arrived yet
    private fun checkLoading() {
        val profiles = _profiles.value
        _loading.value =
            (profiles is Resource.Loading) || (_isKidsModeSupported.value is Resource.Loading) || (profiles is Resource.Success && profiles.data.isEmpty())
    }

    public fun onConfirmError() {
        // Null clears the error so observers can stop showing it.
        _error.value = null
    }

    public fun setError(error: Error?) {
        _error.value = error
    }

    override fun onReceiveEvent(action: String?) {
        // All four profile actions trigger the same reload; any other action, including null, is
        // ignored.
        when (action) {
            BroadcastContract.ACTION_PROFILE_UNENROLLED -> {
                loadSuggestedProfiles()
            }
            BroadcastContract.ACTION_PROFILE_ENROLLED -> {
                loadSuggestedProfiles()
            }
            BroadcastContract.ACTION_PROFILE_UPDATED -> {
                loadSuggestedProfiles()
            }
            BroadcastContract.ACTION_PROFILE_REMOVED -> {

                loadSuggestedProfiles()
            }
        }
    }

    private fun loadSuggestedProfiles() {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so setting the value directly here is
            // allowed.
            _profiles.value = profileRepository.getSuggestedProfiles()
        }
    }

    private fun updateKidsModeSupported() {
        viewModelScope.launch {
            _isKidsModeSupported.value = kidsProfileRepository.isKidsModeSupported()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onLifeCycleResume() {
        loadSuggestedProfiles()
        updateKidsModeSupported()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onLifeCyclePause() {
        // cancelChildren stops running fetches but keeps the scope alive, so the next resume can
        // launch new ones.
        viewModelScope.coroutineContext.cancelChildren()
    }

    class Factory(
        private val profileRepository: ProfileRepository,
        private val kidsProfileRepository: KidsProfileRepository,
        private val lifecycle: Lifecycle,
        owner: SavedStateRegistryOwner,
        defaultArgs: Bundle? = null
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            // Rejects any requested class that ProfileAdderViewModel cannot be assigned to.
            if (!modelClass.isAssignableFrom(ProfileAdderViewModel::class.java)) {
                throw IllegalArgumentException("Unable to construct viewmodel")
            }
            // The handle is created by AbstractSavedStateViewModelFactory from the owner's saved
            // state and defaultArgs.
            return ProfileAdderViewModel(profileRepository, kidsProfileRepository, lifecycle, handle) as T
        }
    }
}
