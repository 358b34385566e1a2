// Stand-in for the household service's callbacks.
package com.amazon.alta.h2shared.models

import com.amazon.alta.h2shared.aidl.getuser.UserResponse

interface IH2Callback {
    interface IUserCallback {
        fun onResult(response: UserResponse)
    }
}
