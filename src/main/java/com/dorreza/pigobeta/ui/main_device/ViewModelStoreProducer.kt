/*
 * Returns the ViewModelStore of the lazy owner, which is resolved when this is first invoked.
 */
package com.dorreza.pigobeta.ui.main_device

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    () -> ViewModelStore {

    public override operator fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
