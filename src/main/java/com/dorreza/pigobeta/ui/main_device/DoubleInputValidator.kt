/*
 * Parses a decimal from an EditText, rejects it with a Snackbar outside inclusive min..max,
 * otherwise passes it to onSave.
 */
package com.dorreza.pigobeta.ui.main_device

import android.widget.EditText
import com.google.android.material.snackbar.Snackbar

private class DoubleInputValidator(
    private val input: EditText,
    private val min: Double,
    private val max: Double,
    private val fragment: MainDeviceFragment,
    private val errorMessage: String,
    private val onSave: (Double) -> Unit
) : () -> Boolean {
    override fun invoke(): Boolean {
        // Commas become dots, so "1,5" parses as 1.5; blank or non-numeric text gives null.
        val value = input.text.toString().trim().replace(',', '.').toDoubleOrNull()
        if (value == null || value !in min..max) {
            Snackbar.make(fragment.binding.root, errorMessage, Snackbar.LENGTH_SHORT).show()
            return false
        }
        onSave(value)
        return true
    }
}
