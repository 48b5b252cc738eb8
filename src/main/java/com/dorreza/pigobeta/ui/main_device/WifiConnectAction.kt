/*
 * Sends the typed password and the scanned network's ssid to mainDeviceVM.saveAndConnectWifi,
 * returning whether the input was accepted.
 */
package com.dorreza.pigobeta.ui.main_device

import android.widget.EditText
import com.google.android.material.snackbar.Snackbar
import com.dorreza.pigobeta.service.device.transport.WifiScanResult

private class WifiConnectAction(
    private val input: EditText,
    private val fragment: MainDeviceFragment,
    private val result: WifiScanResult
) : () -> Boolean {
    override fun invoke(): Boolean {
        val password = input.text.toString()
        // Only an upper limit of 64 characters is enforced, so an empty password passes and is
        // sent as is.
        if (password.length > 64) {
            Snackbar.make(fragment.binding.root, "Enter up to 64 characters", Snackbar.LENGTH_SHORT).show()
            return false
        }
        fragment.mainDeviceVM.saveAndConnectWifi(result.ssid, password)
        return true
    }
}
