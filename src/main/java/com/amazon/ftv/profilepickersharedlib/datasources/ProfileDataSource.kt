package com.amazon.ftv.profilepickersharedlib.datasources

import com.amazon.ftv.profilepickersharedlib.domain.Avatar
import com.amazon.ftv.profilepickersharedlib.domain.Profile
import java.util.Calendar

/**
 * Defines the contract for data operations related to user profiles in the ProfilePicker application.
 *
 * This interface provides methods to create, update, delete, and retrieve user profiles,
 * as well as to fetch available avatars for profile customization.
 */
interface ProfileDataSource {

    // ========== Profile Management ==========

    /**
     * Retrieves all profiles enrolled for the user.
     *
     * @param forceRefreshToken Whether or not to force a token refresh
     * @return a List of Profile objects.
     */
    suspend fun getEnrolledProfiles(forceRefreshToken: Boolean): List<Profile>

    /**
     * Creates a new user profile with the specified settings.
     *
     * @param name The name of the profile.
     * @param avatarId The ID of the profile's avatar.
     * @param isKid Whether this is a kid profile.
     * @param birthDate The birth date of the profile owner.
     * @param forceRefreshToken Whether or not to force a token refresh.
     * @return The ID of the created profile.
     */
    suspend fun createProfile(name: String, avatarId: String, isKid: Boolean, birthDate: Calendar?, forceRefreshToken: Boolean): String

    /**
     * Updates an existing profile with the specified values.
     *
     * @param pid Profile ID of the profile that needs to be updated.
     * @param name New name for the profile.
     * @param avatarId New avatar id for the profile.
     * @param birthDate The birth date of the profile owner.
     * @param forceRefreshToken Whether or not to force a token refresh.
     * @return Returns the profile id that was updated.
     */
    suspend fun updateProfile(pid: String, name: String, avatarId: String, birthDate: Calendar?, forceRefreshToken: Boolean): String

    /**
     * Unenrolls the profile with the given profileId from the user's account.
     *
     * @param pid the profile ID of the profile to be removed.
     * @param forceRefreshToken Whether or not to force a token refresh.
     */
    suspend fun unenrollProfile(pid: String, forceRefreshToken: Boolean)

    /**
     * Retrieves a profile corresponding to the provided profileId.
     *
     * @param pid The profileId of the profile to fetch.
     * @param forceRefreshToken Whether or not to force a token refresh.
     */
    suspend fun getProfile(pid: String, forceRefreshToken: Boolean): Profile

    // ========== Shared Profiles Management ==========

    /**
     * Retrieves suggested profiles that can be imported.
     *
     * @param forceRefreshToken Whether or not to force a token refresh.
     * @return List of Profile objects representing suggested profiles.
     */
    suspend fun getSuggestedProfiles(forceRefreshToken: Boolean): List<Profile>

    /**
     * Imports a suggested profile.
     *
     * @param pid Profile ID of the profile to import.
     * @param name Name of the profile.
     * @param avatar Avatar for the profile.
     * @param birthDate User's birth date.
     * @param forceRefreshToken Whether or not to force a token refresh.
     * @return The enrolled profile ID of the imported profile.
     */
    suspend fun importProfile(pid: String, name: String, avatar: Avatar, birthDate: Calendar?, forceRefreshToken: Boolean): String

    // ========== Avatar Management ==========
    /**
     * Retrieves all available child avatars.
     *
     * Avatars are returned in a map where keys are collection names
     * and values are lists of avatars.
     *
     * @param forceRefreshToken Whether or not to force a token refresh.
     * @return Map of collection name to list of avatars.
     */
    suspend fun getChildAvatarsByCollectionName(forceRefreshToken: Boolean): Map<String, List<Avatar>>
    /**
     * Retrieves all available adult avatars.
     *
     * Avatars are returned in a map where keys are collection names
     * and values are lists of avatars.
     *
     * @param forceRefreshToken Whether or not to force a token refresh.
     * @return Map of collection name to list of avatars.
     */
    suspend fun getAdultAvatarsByCollectionName(forceRefreshToken: Boolean): Map<String, List<Avatar>>

    enum class OperationType {
        // Ordinals follow declaration order, starting with CREATE at 0. Inserting a constant in
        // the middle shifts the ordinals of every later constant, so add new ones at the end.
        CREATE,
        UPDATE,
        UNENROLL,
        IMPORT,
        GET_ENROLLED_PROFILES,
        GET_PROFILE,
        GET_SUGGESTED_PROFILES,
        GET_AVATARS,
    }
}
