/*
 * Fetches an access token for the device's account by wrapping the callback-based token request in
 * a suspending call. handleAuthTokenForDeviceAccount picks the account, calls
 * getAuthTokenForAccount, and resumes the coroutine from the callback's success or error path.
 * deviceAccountId chooses the primary user's account when the current account is a child,
 * otherwise the current account. Metrics are recorded for each successful or failed fetch and for
 * each forced refresh.
 */
package com.amazon.ftv.profilepickersharedlib

import android.os.Bundle
import android.util.Log

import com.amazon.ftv.profilepickersharedlib.datasources.KidsDataSource
import com.amazon.ftv.profilepickersharedlib.domain.Error
import com.amazon.ftv.profilepickersharedlib.domain.ProfilePickerOperationException
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsName
import com.amazon.ftv.profilepickersharedlib.metrics.MetricsRecorder
import com.amazon.identity.auth.device.api.Callback
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MultipleAccountManager
import com.amazon.identity.auth.device.api.TokenKeys
import com.amazon.identity.auth.device.api.TokenManagement

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class TokenManager(
    private val mapAccountManager: MAPAccountManager,
    private val mapTokenManager: TokenManagement,
    private val multipleAccountManager: MultipleAccountManager,
    private val kidsDataSource: KidsDataSource,
    private val metrics: MetricsRecorder
) {
    companion object {
        internal val TAG = TokenManager::class.java.simpleName
        private const val PRIMARY_USER = 0
    }

    /**
     * Suspends until the callback reports back, then returns the token string or throws
     * ProfilePickerOperationException; if the callback is never invoked the caller stays
     * suspended.
     */
    suspend fun handleAuthTokenForDeviceAccount(deviceAccountId: String? = null, forceRefreshToken: Boolean): String {
        return suspendCoroutine { cont ->
            Log.i(TAG, "Get AuthToken from MAP")
            val callback: Callback = object : Callback {
                override fun onSuccess(bundle: Bundle) {
                    Log.i(TAG, "Get AuthToken from MAP successfully.")
                    metrics.recordCount(TAG, MetricsName.GET_MAP_TOKEN)

                    // If the bundle holds no string under this key, the !! throws
                    // NullPointerException inside the callback and the coroutine is not resumed.
                    val token = bundle.getString("value_key")!!
                    cont.resume(token)
                }

                override fun onError(bundle: Bundle) {
                    val error =
                        bundle.getString("com.amazon.map.error.errorMessage")
                    // The error message may be null; it is passed unchanged as the exception
                    // message, and the user sees only the generic error strings.
                    metrics.recordError(TAG, MetricsName.GET_MAP_TOKEN, null)

                    Log.e(TAG, "Get AuthToken from MAP with error. $error")
                    cont.resumeWithException(
                        ProfilePickerOperationException(
                            error,
                            null,
                            null,
                            Error(
                                R.string.general_error_title,
                                R.string.general_error_subtitle
                            )
                        )
                    )
                }
            }
            // An explicit id wins; with null, the deviceAccountId getter runs here and may throw,
            // which propagates straight out of suspendCoroutine before any request is made.
            getAuthTokenForAccount((deviceAccountId ?: this.deviceAccountId), forceRefreshToken, callback)
        }
    }

    /**
     * Recomputed on every read with no caching, so a change in the current account or in child
     * status is picked up on the next call.
     */
    val deviceAccountId: String get() {
        val accountId: String? = if (this.kidsDataSource.isCurrentAccountChild()) {
            this.getPrimaryUserDirectedId()
        } else {
            this.getCurrentUserDirectedId()
        }

        // A null from either lookup becomes an exception carrying the same generic error strings
        // used for token failures.
        if (accountId == null) {
            Log.e(TAG, "Cannot find logged-in user ID")
            throw ProfilePickerOperationException(
                "Cannot find logged-in user ID from MapAccountManager",
                null,
                null,
                Error(
                    R.string.general_error_title,
                    R.string.general_error_subtitle
                )
            )
        }
        return accountId
    }

    /**
     * Looks up the account mapped to profile PRIMARY_USER (0), which is used when the current
     * account is a child.
     */
    private fun getPrimaryUserDirectedId(): String? {
        val accountId = multipleAccountManager.getAccountForMapping(
            MultipleAccountManager.PrimaryUserMappingType.createPrimaryMappingForProfile(
                PRIMARY_USER
            )
        )
        // Only whether an id was found is logged, never the id itself.
        val message = if (accountId != null) "[Successfully]" else "[Null]"
        Log.i(TAG, "Get PrimaryUserDirectedId from MAP: $message")
        return accountId
    }

    private fun getCurrentUserDirectedId(): String? {
        val accountId = mapAccountManager.account
        val message = if (accountId != null) "[Successfully]" else "[Null]"
        Log.i(TAG, "Get CurrentUserDirectedId from MAP: $message")
        return accountId
    }

    internal fun getAuthTokenForAccount(accountId: String, forceRefresh: Boolean, callback: Callback) {
        // The options bundle stays empty unless forceRefresh is set.
        val accessTokenKey = TokenKeys.getAccessTokenKeyForPackage(null)
        val optionsBundle = Bundle()
        if (forceRefresh) {
            // Each forced refresh is counted separately from the success or error metric that the
            // callback later records.
            metrics.recordCount(TAG, MetricsName.FORCE_REFRESH_MAP_TOKEN)
            optionsBundle.putBoolean(
                "com.amazon.identity.auth.device.api.TokenKeys.Options.ForceRefreshOAuthToken",
                true
            )
        }
        mapTokenManager.getToken(accountId, accessTokenKey, optionsBundle, callback)
    }
}
