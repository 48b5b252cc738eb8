/*
 * Passes the EditText's raw, untrimmed text to onSave unless it exceeds maxLength, then shows a
 * Snackbar and returns false.
 */
package com.dorreza.pigobeta.ui.main_device

import android.widget.EditText
import com.google.android.material.snackbar.Snackbar

private class StringInputValidator(
    private val input: EditText,
    private val maxLength: Int?,
    private val fragment: MainDeviceFragment,
    private val errorMessage: String,
    private val onSave: (String) -> Unit
) : () -> Boolean {
    override fun invoke(): Boolean {
        val value = input.text.toString()
        // A null maxLength accepts any length, including empty text.
        if (maxLength != null && value.length > maxLength) {
            Snackbar.make(fragment.binding.root, errorMessage, Snackbar.LENGTH_SHORT).show()
            return false
        }
        onSave(value)
        return true
    }
}
