/*
 * Applies the level held in the shared Ref through mainDeviceVM.setVolume; returns false, applying
 * nothing, when no level was chosen.
 */
package com.dorreza.pigobeta.ui.main_device

import kotlin.jvm.internal.Ref

private class VolumeConfirmAction(
    private val selectedLevel: Ref.ObjectRef<Int?>,
    private val fragment: MainDeviceFragment
) : () -> Boolean {
    override fun invoke(): Boolean {
        selectedLevel.element?.let(fragment.mainDeviceVM::setVolume)
        return selectedLevel.element != null
    }
}
