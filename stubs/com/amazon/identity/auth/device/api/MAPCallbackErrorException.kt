// Stand-in for the device's sign-in library: a failed call, with its error bundle.
package com.amazon.identity.auth.device.api

import android.os.Bundle

class MAPCallbackErrorException(val errorBundle: Bundle) : Exception(errorBundle.getString(MAPActorManager.ERROR_MESSAGE))
