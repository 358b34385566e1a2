/*
 * Supplies the avatar picker with avatar lists grouped by collection name, reloading them from the
 * repository whenever the saved kid flag changes. The kid flag lives in the SavedStateHandle, so
 * it persists across recreation. A repository Error is copied into the error stream and shown to
 * the picker as an empty map. Factory passes the repository and the handle into the view model.
 */
package com.amazon.ftv.profilepicker.ui.viewmodels

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.amazon.ftv.profilepicker.network.Resource
import com.amazon.ftv.profilepicker.repository.ProfileRepository
import com.amazon.ftv.profilepickersharedlib.domain.Avatar
import com.amazon.ftv.profilepickersharedlib.domain.Error
import kotlinx.coroutines.launch

class AvatarPickerViewModel(
        private val profileRepository: ProfileRepository,
        private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    companion object {
        const val IS_KID_KEY = "isKid"
    }

    // Resource<Map<collectionName, List<Avatar>>>
    private val _avatarsByCollectionName = MediatorLiveData<Resource<Map<String, List<Avatar>>>>()
    /**
     * Runs only while observed, and the mediator pulls from its source only then. Avatars with a
     * null uri are dropped, but their collection stays: a list of three with one null uri keeps
     * two, and a list of all-null uris keeps an empty list.
     */
    val avatarsByCollectionName: LiveData<Map<String, List<Avatar>>> = Transformations.map(_avatarsByCollectionName) { resource ->
        when (resource) {
            is Resource.Success -> resource.data.mapValues { entry ->
                entry.value.filter { it.uri != null }
            }
            is Resource.Error -> {
                // Reading _error here is fine because this lambda first runs after construction.
                _error.value = resource.error
                mapOf()
            }
            else -> mapOf()
        }
    }

    private val _isKid = savedStateHandle.getLiveData<Boolean>(IS_KID_KEY)

    private val _error = MutableLiveData<Error>()
    val error : LiveData<Error>
        get() = _error

    init {
        // Each emission of the kid flag, including the initial value, triggers a load once the
        // avatars are observed.
        _avatarsByCollectionName.addSource(_isKid) { loadAvatars() }

        // A default is set only when the key is absent, so restored or passed-in values win.
        if (!savedStateHandle.contains(IS_KID_KEY)) {
            savedStateHandle[IS_KID_KEY] = false
        }
    }

    fun dismissError() {
        _error.value = null
    }

    private fun loadAvatars() {
        viewModelScope.launch {
            // A null flag counts as not kid, so adult avatars load.
            if (_isKid.value == true) {
                _avatarsByCollectionName.value = profileRepository.getKidAvatarsByCollectionName()
            } else {
                _avatarsByCollectionName.value = profileRepository.getAdultAvatarsByCollectionName()
            }
        }
    }

    class Factory(
            private val profileRepository: ProfileRepository,
            owner: SavedStateRegistryOwner,
            defaultArgs: Bundle? = null
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
        override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
        ): T =
                if (modelClass.isAssignableFrom(AvatarPickerViewModel::class.java)) {
                    @Suppress("UNCHECKED_CAST")
                    AvatarPickerViewModel(profileRepository, handle) as T
                } else {
                    throw IllegalArgumentException("Unable to construct viewmodel")
                }
    }
}
