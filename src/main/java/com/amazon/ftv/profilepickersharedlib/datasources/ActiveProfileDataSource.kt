package com.amazon.ftv.profilepickersharedlib.datasources

/**
 * Interface to manage switching profile
 */
interface ActiveProfileDataSource {
    /**
     * Null when no profile is active; setActiveProfile reports success as its Boolean.
     */
    val activeProfileId: String?
    suspend fun setActiveProfile(pid: String, isKid: Boolean, isForce: Boolean): Boolean
}
