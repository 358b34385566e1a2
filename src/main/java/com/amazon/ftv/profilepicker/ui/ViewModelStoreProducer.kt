/*
 * Returns the view model store of the object the producer gives; if that object is not a
 * ViewModelStoreOwner, the cast throws.
 */
package com.amazon.ftv.profilepicker.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProducer(val ownerProducer: () -> Any): () -> ViewModelStore {
    override fun invoke() = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
