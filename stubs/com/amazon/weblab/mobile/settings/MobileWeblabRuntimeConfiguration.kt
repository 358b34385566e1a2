// Stand-in for the experiments client: its working folder and update settings.
package com.amazon.weblab.mobile.settings

class MobileWeblabRuntimeConfiguration(directory: String) {
    var endpoint = MobileWeblabServiceEndpoint.PROD
    var ttl: Interval? = null
    var updateAtInitEnabled = false
}
