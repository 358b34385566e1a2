// Stand-in for the experiments client: what the client says of the app and device.
package com.amazon.weblab.mobile.settings

import com.amazon.weblab.mobile.service.MobileWeblabDomain

class MobileWeblabClientAttributes(
    identifier: String,
    versionName: String?,
    versionCode: String,
    os: MobileWeblabOS,
    osVersion: String,
    domain: MobileWeblabDomain
)
