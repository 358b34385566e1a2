// Stand-in for the profile service client's result callback.
package com.amazon.prism.management.callback

import com.amazon.prism.management.exceptions.ProfileOperationException

interface ProfileOperationCallback<T> {
    fun onSuccess(result: T)
    fun onFailure(error: ProfileOperationException)
}
