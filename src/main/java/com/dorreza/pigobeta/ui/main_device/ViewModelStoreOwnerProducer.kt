/*
 * Casts ownerProducer's result to ViewModelStoreOwner; a null or non-owner result throws instead
 * of returning.
 */
package com.dorreza.pigobeta.ui.main_device

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProducer(private val ownerProducer: () -> Any?) :
    () -> ViewModelStoreOwner {

    public override operator fun invoke(): ViewModelStoreOwner {
        return ownerProducer() as  ViewModelStoreOwner
    }
}
