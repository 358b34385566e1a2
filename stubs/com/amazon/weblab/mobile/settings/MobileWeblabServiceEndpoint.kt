// Stand-in for the experiments client: its service endpoints.
package com.amazon.weblab.mobile.settings

enum class MobileWeblabServiceEndpoint { PROD }
