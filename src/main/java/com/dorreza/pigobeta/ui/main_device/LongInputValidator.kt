/*
 * Parses a Long from an EditText, accepting it at or above min and at or below max when max is
 * set.
 */
package com.dorreza.pigobeta.ui.main_device

import android.widget.EditText
import com.google.android.material.snackbar.Snackbar

private class LongInputValidator(
    private val input: EditText,
    private val min: Long,
    private val max: Long?,
    private val fragment: MainDeviceFragment,
    private val errorMessage: String,
    private val onSave: (Long) -> Unit
) : () -> Boolean {
    override fun invoke(): Boolean {
        val value = input.text.toString().trim().toLongOrNull()
        // A null max leaves no upper bound, so with min 0 a value such as 99999999999 passes.
        if (value == null || value < min || (max != null && value > max)) {
            Snackbar.make(fragment.binding.root, errorMessage, Snackbar.LENGTH_SHORT).show()
            return false
        }
        onSave(value)
        return true
    }
}
