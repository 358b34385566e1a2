// Stand-in for the device-experience service: the experiences a device can have.
package com.amazon.tv.karma

object Contract {
    enum class Experience { CALTRAIN, DOZER, LOADING, OFFLINE }
}
