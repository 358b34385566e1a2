/*
 * Reports whether the active network is usable, choosing the API by platform level. From Android M
 * it reads the active network's capabilities, and on older levels it uses NetworkInfo. In both
 * branches, a missing capabilities or info object leaves the result false.
 */
package com.amazon.ftv.profilepickersharedlib.datasources

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.util.Log

class NetworkStatusDataSource (private val connectivityManager: ConnectivityManager) {
    companion object {
        private val TAG = NetworkStatusDataSource::class.java.simpleName
    }

    /**
     * get true or false if active network got internet capability
     *
     * @see NetworkCapabilities
     *
     * @return {@code true} if the network is connected to the internet; {@code false} otherwise.
     */
    fun isNetworkConnected(): Boolean {
        var result = false
        Log.i(TAG, "Checking isNetworkConnected")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities: NetworkCapabilities? =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)

            networkCapabilities?.run {
                // Checks VALIDATED rather than just INTERNET. A network that is connected but has
                // not passed the system's connectivity check therefore counts as not connected.
                result = hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
            Log.i(
                TAG,
                "Result for isNetworkConnected to check NetworkCapabilities: [$result]"
            )
        } else {
            val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo

            networkInfo?.run {
                // On older platform levels only the connected state is checked, with no validation
                // step.
                result = isConnected
            }
            Log.i(TAG, "Result for isNetworkConnected: [$result]")
        }
        return result
    }
}
