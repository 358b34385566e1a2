// Stand-in for the device's sign-in library: the names of its tokens.
package com.amazon.identity.auth.device.api

object TokenKeys {
    fun getAccessTokenKeyForPackage(packageName: String?) = "access_token" + (packageName?.let { ".$it" } ?: "")
}
