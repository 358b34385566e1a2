// Stand-in for the device's profile service client: keeps the profiles in the shared device state, applies the service's rules, sends its broadcasts and calls back from a service thread.
package com.amazon.prism.management

import android.content.Context
import com.amazon.prism.management.callback.ProfileOperationCallback
import com.amazon.prism.management.data.AbstractProfile
import com.amazon.prism.management.data.Avatar
import com.amazon.prism.management.data.Profile
import com.amazon.prism.management.data.ProfileSuggestion
import com.amazon.prism.management.exceptions.ProfileOperationException
import com.amazon.prism.management.requests.CreateProfileRequest
import com.amazon.prism.management.requests.GetProfileRequest
import com.amazon.prism.management.requests.ListAvatarSuggestionsRequest
import com.amazon.prism.management.requests.ListEnrolledProfilesRequest
import com.amazon.prism.management.requests.ListProfileSuggestionsRequest
import com.amazon.prism.management.requests.ProfileRequest
import com.amazon.prism.management.requests.UnenrollProfileRequest
import com.amazon.prism.management.requests.UpdateAndEnrollProfileRequest
import com.amazon.prism.management.requests.UpdateProfileRequest
import com.amazon.prism.management.responses.CreateProfileResponse
import com.amazon.prism.management.responses.GetProfileResponse
import com.amazon.prism.management.responses.ListAvatarSuggestionsResponse
import com.amazon.prism.management.responses.ListEnrolledProfilesResponse
import com.amazon.prism.management.responses.ListProfileSuggestionsResponse
import com.amazon.prism.management.responses.UnenrollProfileResponse
import com.amazon.prism.management.responses.UpdateAndEnrollProfileResponse
import com.amazon.prism.management.responses.UpdateProfileResponse
import devicestate.DeviceState
import java.util.UUID
import java.util.concurrent.Executors

class ProfileManager(context: Context) {
    private val context: Context = context.applicationContext ?: context

    fun listEnrolledProfilesAsync(request: ListEnrolledProfilesRequest, callback: ProfileOperationCallback<ListEnrolledProfilesResponse>) =
        serve(request, callback) { ListEnrolledProfilesResponse(DeviceState.profiles.map(::Profile)) }

    /** No suggestion types named: every type. A kid suggestion is not pickable while the enrolled kids are at their limit. */
    fun listProfileSuggestionsAsync(request: ListProfileSuggestionsRequest, callback: ProfileOperationCallback<ListProfileSuggestionsResponse>) =
        serve(request, callback) {
            val types = request.suggestionsTypes.orEmpty()
            ListProfileSuggestionsResponse(DeviceState.suggestedProfiles
                .filter { types.isEmpty() || (if (it.isChild) AbstractProfile.Type.CHILD else AbstractProfile.Type.ADULT) in types }
                .map { ProfileSuggestion(it, it.isPickable && !(it.isChild && kidsAtLimit())) })
        }

    fun getProfileAsync(request: GetProfileRequest, callback: ProfileOperationCallback<GetProfileResponse>) =
        serve(request, callback) { GetProfileResponse(Profile(enrolled(request.profileId))) }

    fun listAvatarSuggestionsAsync(request: ListAvatarSuggestionsRequest, callback: ProfileOperationCallback<ListAvatarSuggestionsResponse>) =
        serve(request, callback) {
            val group = request.suggestionFilter?.group
            ListAvatarSuggestionsResponse(DeviceState.avatars.filter { group == null || it.group == group }.map { Avatar.of(it.id) })
        }

    fun createProfileAsync(request: CreateProfileRequest, callback: ProfileOperationCallback<CreateProfileResponse>) =
        serve(request, callback) {
            val name = checkName(request.profileName, null)
            val isChild = request.profileType == AbstractProfile.Type.CHILD
            checkLimits(isChild, PROFILE_LIMIT_CREATE)
            val profile = DeviceState.Profile(
                "profile-" + UUID.randomUUID(), name, request.avatarId, isChild, false, false, true,
                LinkedHashMap(request.customAttributes.orEmpty()), DeviceState.userIdFor(isChild)
            )
            DeviceState.profiles += profile
            DeviceState.sendProfileEvent(context, "ENROLLED", request.programName)
            CreateProfileResponse(profile.id)
        }

    /** The profile leaves the program and stays in the household, so it is suggested again. */
    fun unenrollProfileAsync(request: UnenrollProfileRequest, callback: ProfileOperationCallback<UnenrollProfileResponse>) =
        serve(request, callback) {
            val profile = enrolled(request.profileId)
            DeviceState.profiles -= profile
            profile.isDefault = false
            DeviceState.suggestedProfiles += profile
            val program = request.programName ?: DeviceState.PROGRAM
            if (DeviceState.activeProfiles[program] == profile.id) {
                DeviceState.profiles.firstOrNull { it.isDefault }?.let { DeviceState.activeProfiles[program] = it.id }
            }
            DeviceState.sendProfileEvent(context, "UNENROLLED", request.programName)
            UnenrollProfileResponse()
        }

    fun updateProfileAsync(request: UpdateProfileRequest, callback: ProfileOperationCallback<UpdateProfileResponse>) =
        serve(request, callback) {
            val profile = enrolled(request.profileId)
            profile.name = checkName(request.profileName ?: profile.name, profile)
            request.avatarId?.let { profile.avatarId = it }
            request.customAttributes?.let { profile.customAttributes.putAll(it) }
            DeviceState.sendProfileEvent(context, "UPDATED", request.programName)
            UpdateProfileResponse(profile.id)
        }

    /** Imports a pickable suggested profile into the program. */
    fun updateAndEnrollProfileAsync(request: UpdateAndEnrollProfileRequest, callback: ProfileOperationCallback<UpdateAndEnrollProfileResponse>) =
        serve(request, callback) {
            val profile = DeviceState.suggestedProfiles.firstOrNull { it.id == request.profileId && it.isPickable }
                ?: throw ProfileOperationException("No pickable suggested profile ${request.profileId}", 404, null)
            val name = checkName(request.profileName ?: profile.name, null)
            checkLimits(profile.isChild, PROFILE_LIMIT_IMPORT)
            profile.name = name
            request.avatarId?.let { profile.avatarId = it }
            request.customAttributes?.let { profile.customAttributes.putAll(it) }
            DeviceState.suggestedProfiles -= profile
            DeviceState.profiles += profile
            DeviceState.sendProfileEvent(context, "ENROLLED", request.programName)
            UpdateAndEnrollProfileResponse(profile.id)
        }

    /** Runs the operation on the service thread, after checking the request's token, and calls back there. */
    private fun <T> serve(request: ProfileRequest, callback: ProfileOperationCallback<T>, operation: () -> T) {
        EXECUTOR.execute {
            val response = try {
                synchronized(DeviceState) {
                    if (!DeviceState.isValidToken(request.proof?.customerDirectedId, request.proof?.accessToken)) {
                        throw ProfileOperationException("Invalid or expired access token", 401, INVALID_TOKEN)
                    }
                    operation()
                }
            } catch (e: ProfileOperationException) {
                return@execute callback.onFailure(e)
            }
            callback.onSuccess(response)
        }
    }

    private fun enrolled(profileId: String?) = DeviceState.profiles.firstOrNull { it.id == profileId }
        ?: throw ProfileOperationException("No enrolled profile $profileId", 404, null)

    /** A name is trimmed, not blank, at most [MAX_NAME_LENGTH] long, and unique among the enrolled profiles. */
    private fun checkName(name: String?, self: DeviceState.Profile?): String {
        val trimmed = name?.trim().orEmpty()
        if (trimmed.isEmpty() || trimmed.length > MAX_NAME_LENGTH) {
            throw ProfileOperationException("Invalid profile name", 400, INVALID_NAME)
        }
        if (DeviceState.profiles.any { it !== self && it.name.equals(trimmed, ignoreCase = true) }) {
            throw ProfileOperationException("Duplicate profile name", 400, DUPLICATE_NAME)
        }
        return trimmed
    }

    private fun checkLimits(isChild: Boolean, profileLimitCode: String) {
        if (DeviceState.profiles.size >= DeviceState.maxProfiles) {
            throw ProfileOperationException("Profile limit reached", 400, profileLimitCode)
        }
        if (isChild && kidsAtLimit()) {
            throw ProfileOperationException("Kid profile limit reached", 400, KID_LIMIT)
        }
    }

    private fun kidsAtLimit() = DeviceState.profiles.count { it.isChild } >= DeviceState.maxKidProfiles

    private companion object {
        const val INVALID_TOKEN = "P-1014"
        const val INVALID_NAME = "P-1012"
        const val DUPLICATE_NAME = "P-21107"
        const val PROFILE_LIMIT_CREATE = "P-21401"
        const val PROFILE_LIMIT_IMPORT = "P-21403"
        const val KID_LIMIT = "P-41200"
        const val MAX_NAME_LENGTH = 30
        val EXECUTOR = Executors.newSingleThreadExecutor { Thread(it, "profile-service").apply { isDaemon = true } }
    }
}
