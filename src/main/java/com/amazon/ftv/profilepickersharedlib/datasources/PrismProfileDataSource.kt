package com.amazon.ftv.profilepickersharedlib.datasources

import android.net.Uri
import android.util.Log
import com.amazon.ftv.profilepickersharedlib.TokenManager
import com.amazon.ftv.profilepickersharedlib.domain.Avatar
import com.amazon.ftv.profilepickersharedlib.domain.BirthDate
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import com.amazon.ftv.profilepickersharedlib.domain.ProfilePickerOperationException
import com.amazon.ftv.profilepickersharedlib.domain.toBirthDate
import com.amazon.ftv.profilepickersharedlib.domain.toCalendar
import com.amazon.ftv.profilepickersharedlib.domain.toJSONObject
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder
import com.amazon.ftv.profilepickersharedlib.utils.TimeUtils
import com.amazon.prism.management.ProfileManager
import com.amazon.prism.management.data.AbstractAvatar
import com.amazon.prism.management.data.AbstractProfile
import com.amazon.prism.management.data.AbstractProfile.Type
import com.amazon.prism.management.data.ProfileSuggestion
import com.amazon.prism.management.exceptions.ProfileOperationException
import com.amazon.prism.management.requests.AuthProof
import com.amazon.prism.management.requests.AvatarSuggestionFilter
import com.amazon.prism.management.requests.CreateProfileRequest
import com.amazon.prism.management.requests.GetProfileRequest
import com.amazon.prism.management.requests.ListAvatarSuggestionsRequest
import com.amazon.prism.management.requests.ListEnrolledProfilesRequest
import com.amazon.prism.management.requests.ListProfileSuggestionsRequest
import com.amazon.prism.management.requests.RequestContext
import com.amazon.prism.management.requests.UnenrollProfileRequest
import com.amazon.prism.management.requests.UpdateAndEnrollProfileRequest
import com.amazon.prism.management.requests.UpdateProfileRequest
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.UUID
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * The profile manager sends the requests, the token manager supplies the account id and access
 * token, the mapper turns sub-error codes into domain values, and metrics stays internal so code
 * outside this class in the module can record against it.
 */
class PrismProfileDataSource(
        private val profileManager: ProfileManager,
        private val tokenManager: TokenManager,
        private val prismErrorCodeMapper: PrismErrorCodeMapper,
        internal val metrics: MetricsRecorder) : ProfileDataSource {


    /**
     * Resolves to whatever list, or exception, the EnrolledProfilesCallback resumes the
     * continuation with.
     */
    override suspend fun getEnrolledProfiles(forceRefreshToken: Boolean): List<Profile> {
        Log.i(TAG, "Getting Enrolled Profiles from Prism")
        metrics.recordCount(TAG, MetricsName.CALL_PRISM)
        val startTime = TimeUtils.getCurrentTime()
        return try {
            val authProof = getAuthProof(forceRefreshToken)
            val uuid = generateRequestId()
            // The request is started inside the block, so the callback gets the continuation it
            // must resume; the function's result is the value or exception it is resumed with.
            suspendCoroutine {
                profileManager.listEnrolledProfilesAsync(
                        ListEnrolledProfilesRequest.builder()
                                .proof(authProof)
                                .context(RequestContext.builder().requestId(uuid).build())
                                .programName(PCA_FIRE_TV)
                                .build(),
                        EnrolledProfilesCallback(it, this, authProof, uuid))
            }
        } finally {
            // Runs on success and on any thrown exception, so the timer is recorded even for
            // failed calls.
            val elapsedTime = TimeUtils.getElapsedTime(startTime)
            metrics.recordTimer(TAG, MetricsName.GET_PROFILE_TIME, elapsedTime)
        }
    }

    /**
     * Same flow as getEnrolledProfiles, except the start time is taken before the call count is
     * recorded.
     */
    override suspend fun getSuggestedProfiles(forceRefreshToken: Boolean): List<Profile> {
        Log.i(TAG, "Getting Suggested Profiles from Prism")
        val startTime = TimeUtils.getCurrentTime()
        metrics.recordCount(TAG, MetricsName.CALL_PRISM)
        return try {
            val authProof = getAuthProof(forceRefreshToken)
            val uuid = generateRequestId()
            suspendCoroutine {
                // Adds a suggestion-type filter taken unchanged from PROFILE_SUGGESTION_FILTER.
                profileManager.listProfileSuggestionsAsync(ListProfileSuggestionsRequest.builder()
                        .proof(authProof)
                        .context(RequestContext.builder().requestId(uuid).build())
                        .programName(PCA_FIRE_TV)
                        .suggestionsTypes(PROFILE_SUGGESTION_FILTER)
                        .build(),
                        SuggestedProfilesCallback(it, this, authProof, uuid))
            }
        } finally {
            val elapsedTime = TimeUtils.getElapsedTime(startTime)
            metrics.recordTimer(TAG, MetricsName.GET_SUGGESTED_PROFILE_TIME, elapsedTime)
        }
    }

    /**
     * The profile id goes into the request and is also handed to the callback.
     */
    override suspend fun getProfile(pid: String, forceRefreshToken: Boolean): Profile {
        Log.i(TAG, "Getting Profile details from Prism")
        metrics.recordCount(TAG, MetricsName.CALL_PRISM)
        val startTime = TimeUtils.getCurrentTime()
        return try {
            val authProof = getAuthProof(forceRefreshToken)
            val uuid = generateRequestId()
            suspendCoroutine {
                profileManager.getProfileAsync(GetProfileRequest.builder()
                        .proof(authProof)
                        .context(RequestContext.builder().requestId(uuid).build())
                        .programName(PCA_FIRE_TV)
                        .profileId(pid)
                        .build(),
                        ProfileCallback(it, this, authProof, uuid, pid))
            }
        } finally {
            val elapsedTime = TimeUtils.getElapsedTime(startTime)
            metrics.recordTimer(TAG, MetricsName.GET_PROFILE_DETAIL_TIME, elapsedTime)
        }
    }

    /**
     * Requests the FIRETV avatar group; the callback builds the map from strings to avatar lists
     * that this returns.
     */
    override suspend fun getAdultAvatarsByCollectionName(forceRefreshToken: Boolean): Map<String, List<Avatar>> {
        Log.i(TAG, "Getting Adult Avatars By Collection Name from Prism")
        metrics.recordCount(TAG, MetricsName.CALL_PRISM)
        val startTime = TimeUtils.getCurrentTime()
        return try {
            val authProof = getAuthProof(forceRefreshToken)
            val uuid = generateRequestId()
            suspendCoroutine {
                // The filter and request are built inside the suspend block but before the async
                // call, so any builder failure surfaces as an exception from this function.
                val avatarSuggestionFilter: AvatarSuggestionFilter = AvatarSuggestionFilter.builder()
                        .group(AVATAR_GROUP_FIRETV).build()
                val req: ListAvatarSuggestionsRequest = ListAvatarSuggestionsRequest
                        .builder()
                        .proof(authProof)
                        .context(RequestContext.builder().requestId(uuid).build())
                        .suggestionFilter(avatarSuggestionFilter)
                        .programName(PCA_FIRE_TV)
                        .build()
                profileManager.listAvatarSuggestionsAsync(req,
                        AdultAvatarsCallback(it, this, authProof, uuid))
            }
        } finally {
            val elapsedTime = TimeUtils.getElapsedTime(startTime)
            metrics.recordTimer(TAG, MetricsName.GET_ADULT_AVATARS_TIME, elapsedTime)
        }
    }

    /**
     * Mirrors the adult version but asks for the FREETIME group and records the kid-avatar timer.
     */
    override suspend fun getChildAvatarsByCollectionName(forceRefreshToken: Boolean): Map<String, List<Avatar>> {
        Log.i(TAG, "Getting Child Avatars By Collection Name from Prism")
        metrics.recordCount(TAG, MetricsName.CALL_PRISM)
        val startTime = TimeUtils.getCurrentTime()
        return try {
            val authProof = getAuthProof(forceRefreshToken)
            val uuid = generateRequestId()
            suspendCoroutine {
                val avatarSuggestionFilter: AvatarSuggestionFilter = AvatarSuggestionFilter.builder()
                        .group(AVATAR_GROUP_FREETIME).build()
                val req: ListAvatarSuggestionsRequest = ListAvatarSuggestionsRequest
                        .builder()
                        .context(RequestContext.builder().requestId(uuid).build())
                        .proof(authProof)
                        .suggestionFilter(avatarSuggestionFilter)
                        .programName(PCA_FIRE_TV)
                        .build()
                // ChildAvatarsCallback takes the request id before the proof, the reverse of the
                // other callbacks.
                profileManager.listAvatarSuggestionsAsync(req,
                        ChildAvatarsCallback(it, this, uuid, authProof))
            }
        } finally {
            val elapsedTime = TimeUtils.getElapsedTime(startTime)
            metrics.recordTimer(TAG, MetricsName.GET_KID_AVATARS_TIME, elapsedTime)
        }
    }


    /**
     * isKid picks Type.CHILD or Type.ADULT; the returned String comes from CreateProfileCallback,
     * which also receives every input.
     */
    override suspend fun createProfile(name: String, avatarId: String, isKid: Boolean, birthDate: Calendar?, forceRefreshToken: Boolean): String {
        Log.i(TAG, "Calling to create Profile in Prism")
        metrics.recordCount(TAG, MetricsName.CALL_PRISM)
        val startTime = TimeUtils.getCurrentTime()
        return try {
            val authProof = getAuthProof(forceRefreshToken)
            val uuid = generateRequestId()
            suspendCoroutine {
                val builder = CreateProfileRequest.builder()
                        .context(RequestContext.builder().requestId(uuid).build())
                        .proof(authProof)
                        .avatarId(avatarId)
                        .profileName(name)
                        .programName(PCA_FIRE_TV)
                        .profileType(if (isKid) Type.CHILD else Type.ADULT)
                // A custom attribute map is always attached; when birthDate is null it stays
                // empty.
                val customAttributes = LinkedHashMap<String, Any?>()
                if(birthDate != null) {
                    val birthdate = birthDate.toBirthDate()
                    // Stored as a JSON string so that parseBirthDate can rebuild the same
                    // BirthDate when the profile is read back.
                    customAttributes[DATE_OF_BIRTH_KEY] = birthdate.toJSONObject().toString()
                }
                builder.customAttributes(customAttributes)
                profileManager.createProfileAsync(
                        builder.build(),
                        CreateProfileCallback(it, this, uuid, authProof, avatarId, name, isKid, birthDate))
            }
        } finally {
            val elapsedTime = TimeUtils.getElapsedTime(startTime)
            metrics.recordTimer(TAG, MetricsName.CREATE_PROFILE_TIME, elapsedTime)
        }
    }

    /**
     * Returns nothing; any failure reaches the caller as an exception resumed by the unenroll
     * callback.
     */
    override suspend fun unenrollProfile(pid: String, forceRefreshToken: Boolean) {
        Log.i(TAG, "Calling to remove Profile in Prism")
        metrics.recordCount(TAG, MetricsName.CALL_PRISM)
        val startTime = TimeUtils.getCurrentTime()
        try {
            val authProof = getAuthProof(forceRefreshToken)
            val uuid = generateRequestId()
            suspendCoroutine {
                profileManager.unenrollProfileAsync(
                        UnenrollProfileRequest.builder()
                                .proof(authProof)
                                .context(RequestContext.builder().requestId(uuid).build())
                                .profileId(pid)
                                .programName(PCA_FIRE_TV)
                                .build(),
                        PrismProfileDataSourceUnenrollCallback(it, this, authProof, uuid, pid))
            }
        } finally {
            val elapsedTime = TimeUtils.getElapsedTime(startTime)
            metrics.recordTimer(TAG, MetricsName.REMOVE_PROFILE_TIME, elapsedTime)
        }
    }

    /**
     * The pid, name, avatar id and birth date go both into the request and to the update callback;
     * the returned String comes from that callback.
     */
    override suspend fun updateProfile(pid: String, name: String, avatarId: String, birthDate: Calendar?, forceRefreshToken: Boolean): String {
        Log.i(TAG, "Calling to update Profile in Prism")
        metrics.recordCount(TAG, MetricsName.CALL_PRISM)
        val startTime = TimeUtils.getCurrentTime()
        return try {
            val authProof = getAuthProof(forceRefreshToken)
            val uuid = generateRequestId()
            suspendCoroutine {
                val updateProfileBuilder = UpdateProfileRequest.builder()
                        .context(RequestContext.builder().requestId(uuid).build())
                        .proof(authProof)
                        .profileId(pid)
                        .profileName(name)
                        .avatarId(avatarId)
                        .programName(PCA_FIRE_TV)

                // Same rule as createProfile: the map is always sent and holds dateOfBirth only
                // when a birth date is given.
                val customAttributes = LinkedHashMap<String, Any?>()
                if(birthDate != null) {
                    val birthDateObj = birthDate.toBirthDate()
                    customAttributes[DATE_OF_BIRTH_KEY] = birthDateObj.toJSONObject().toString()
                }
                updateProfileBuilder.customAttributes(customAttributes)
                profileManager.updateProfileAsync(
                        updateProfileBuilder.build(),
                        PrismProfileDataSourceUpdateCallback(it, this, uuid, authProof, pid, name, avatarId, birthDate))
            }
        } finally {
            val elapsedTime = TimeUtils.getElapsedTime(startTime)
            metrics.recordTimer(TAG, MetricsName.UPDATE_PROFILE_TIME, elapsedTime)
        }
    }

    /**
     * Only avatar.id goes into the request, while the whole Avatar object is handed to the import
     * callback.
     */
    override suspend fun importProfile(pid: String, name: String, avatar: Avatar, birthDate: Calendar?, forceRefreshToken: Boolean): String {
        Log.i(TAG, "Calling to import profile (UpdateAndEnrollProfile api used) in Prism")
        metrics.recordCount(TAG, MetricsName.CALL_PRISM)
        val startTime = TimeUtils.getCurrentTime()
        return try {
            val authProof = getAuthProof(forceRefreshToken)
            val uuid = generateRequestId()
            suspendCoroutine {
                val customAttr: MutableMap<String, Any?> = LinkedHashMap()
                if(birthDate != null) {
                    val birthdate = birthDate.toBirthDate()
                    customAttr[DATE_OF_BIRTH_KEY] = birthdate.toJSONObject().toString()
                }
                val updateAndEnrollProfileRequest = UpdateAndEnrollProfileRequest.builder()
                        .context(RequestContext.builder().requestId(uuid).build())
                        .programName(PCA_FIRE_TV)
                        .proof(authProof)
                        .avatarId(avatar.id)
                        .customAttributes(customAttr)
                        .profileId(pid)
                        .profileName(name)
                        .build()
                profileManager.updateAndEnrollProfileAsync(
                        updateAndEnrollProfileRequest,
                        PrismProfileDataSourceImportCallback(it, this, birthDate, uuid, authProof, avatar, pid, name))
            }
        } finally {
            val elapsedTime = TimeUtils.getElapsedTime(startTime)
            metrics.recordTimer(TAG, MetricsName.IMPORT_PROFILE_TIME, elapsedTime)
        }
    }

    /**
     * A new random UUID per call; the same value is put in the request context and passed to that
     * request's callback.
     */
    private fun generateRequestId(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Called first by every operation; forceRefreshToken is passed straight to the token manager.
     */
    internal suspend fun getAuthProof(forceRefreshToken: Boolean): AuthProof {
        val deviceAccountId = tokenManager.deviceAccountId
        // A failed token fetch still yields a proof, carrying an empty access token
        val token: String = try {
            // Any Exception from the token fetch is caught here, so token failures never reach the
            // caller from this step.
            tokenManager.handleAuthTokenForDeviceAccount(deviceAccountId, forceRefreshToken)
        } catch (e: Exception) {
            FALLBACK_AUTH_TOKEN
        }

        // The device account id is used as the customer-directed id, whether or not the token
        // fetch succeeded.
        return AuthProof.builder()
                .customerDirectedId(deviceAccountId)
                .accessToken(token)
                .build()
    }

    /**
     * isPickable is false only for a ProfileSuggestion that reports itself unpickable. Enrolled
     * profiles and other types are always treated as pickable. An unpickable foreign profile is
     * disabled for its foreign actor, any other unpickable one for too many kids.
     */
    internal fun <T : AbstractProfile<T>> toDomainModel(profile: T): Profile {
        // Only ProfileSuggestion carries a pickable flag; every other profile type counts as
        // pickable.
        val isPickable: Boolean =
                if (profile is ProfileSuggestion) {
                    profile.isPickable
                } else {
                    true
                }

        // The last two arguments never both hold: for an unpickable suggestion with isForeign true
        // they are false, true, and with isForeign false they are true, false. The dateOfBirth
        // attribute must be a String or absent, or the cast throws.
        return Profile(profile.id, profile.name,
                toDomainModel(profile.avatar),
                parseBirthDate(profile.customAttributes[DATE_OF_BIRTH_KEY] as String?)?.toCalendar(),
                profile.isChild,
                profile.isForeign,
                profile.isDefaultProfile,
                !isPickable && !profile.isForeign,
                !isPickable && profile.isForeign
        )
    }

    /**
     * Keeps only the ROUND image URL; when getUrl returns null the Uri is null instead of parsing
     * an empty value.
     */
    internal fun <T : AbstractAvatar<T>> toDomainModel(avatar: T): Avatar =
            Avatar(avatar.id, avatar.getUrl(AVATAR_IMAGE_TYPE_ROUND)?.let { Uri.parse(it) })

    /**
     * Copies the message, error code and sub-error code, and adds the mapper's result for that
     * sub-error code under the given operation type.
     */
    internal fun toDomainModel(exception: ProfileOperationException, operationType: ProfileDataSource.OperationType):
            ProfilePickerOperationException {
        return ProfilePickerOperationException(exception.message, exception.errorCode, exception.subErrorCode,
                prismErrorCodeMapper.map(exception.subErrorCode, operationType))
    }

    private fun parseBirthDate(birthDate: String?): BirthDate? {
        return birthDate?.let {
            val bdObject = JSONObject(it)
            return@let bdObject.toBirthDate()
        }
    }

    /**
     * Fixed values shared by every request. TAG is internal, so the callbacks can log and record
     * metrics under the same name.
     */
    companion object {
        private const val FALLBACK_AUTH_TOKEN = ""
        private const val PCA_FIRE_TV = "PCA_FIRE_TV"
        internal val TAG: String = PrismProfileDataSource::class.java.simpleName
        private const val AVATAR_IMAGE_TYPE_ROUND: String = "ROUND"
        private const val AVATAR_GROUP_FIRETV: String = "FIRETV"
        private const val AVATAR_GROUP_FREETIME: String = "FREETIME"
        /**
         * This list is empty and is sent unchanged as the suggestion types of every
         * suggested-profiles request.
         */
        private val PROFILE_SUGGESTION_FILTER: List<Type> =
                listOf()
        private const val DATE_OF_BIRTH_KEY = "dateOfBirth"

    }

}
