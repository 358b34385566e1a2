package com.amazon.ftv.profilepickersharedlib.datasources

/**
 * Interface to query amazon for kids state
 */
interface KidsDataSource {
    /**
     * Each answer is asked of the device again on every call; nothing is cached.
     */
    fun isKidsModeSupported(): Boolean
    fun isCurrentAccountChild(): Boolean
    fun isPinEnabled(): Boolean
}
