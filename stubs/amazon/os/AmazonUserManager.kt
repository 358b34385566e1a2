// Stand-in for the device's user manager (the USER_SERVICE, which the host installs): whether an Android user is a child profile's, from the shared device state.
package amazon.os

import android.content.Context
import android.os.UserManager
import devicestate.DeviceState

class AmazonUserManager(context: Context) : UserManager(context, null) {
    fun isUserAChild(userId: Int): Boolean = DeviceState.isChildUser(userId)
}
