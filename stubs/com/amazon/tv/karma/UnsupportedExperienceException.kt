// Stand-in for the device-experience service: an experience it does not know.
package com.amazon.tv.karma

class UnsupportedExperienceException(message: String) : Exception(message)
