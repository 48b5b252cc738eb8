/*
 * Parses a whole number from an EditText; outside inclusive min..max it shows errorMessage in a
 * Snackbar and returns false, else calls onSave.
 */
package com.dorreza.pigobeta.ui.main_device

import android.widget.EditText
import com.google.android.material.snackbar.Snackbar

private class IntInputValidator(
    private val input: EditText,
    private val min: Int,
    private val max: Int,
    private val fragment: MainDeviceFragment,
    private val errorMessage: String,
    private val onSave: (Int) -> Unit
) : () -> Boolean {
    override fun invoke(): Boolean {
        // Commas are not converted here, so "1.5" or "1,5" gives null and fails.
        val value = input.text.toString().trim().toIntOrNull()
        if (value == null || value < min || value > max) {
            Snackbar.make(fragment.binding.root, errorMessage, Snackbar.LENGTH_SHORT).show()
            return false
        }
        onSave(value)
        return true
    }
}
