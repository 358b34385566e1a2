// Stand-in for the experiments client: the client's operating systems.
package com.amazon.weblab.mobile.settings

enum class MobileWeblabOS { FIRE_OS }
