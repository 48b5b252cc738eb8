/*
 * Passes the shared selection to onSelected and returns true, or returns false without calling it
 * when nothing was chosen.
 */
package com.dorreza.pigobeta.ui.main_device

import kotlin.jvm.internal.Ref

private class OptionConfirmAction(
    private val selectedValue: Ref.ObjectRef<Int?>,
    private val onSelected: (Int) -> Unit
) : () -> Boolean {
    override fun invoke(): Boolean {
        selectedValue.element?.let(onSelected)
        return selectedValue.element != null
    }
}
