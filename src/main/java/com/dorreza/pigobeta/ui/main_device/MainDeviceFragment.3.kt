package com.dorreza.pigobeta.ui.main_device

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.databinding.FragmentMainDeviceBinding
import com.dorreza.pigobeta.service.device.transport.AllSettings
import com.dorreza.pigobeta.service.device.transport.CommandResult
import com.dorreza.pigobeta.service.device.transport.DeviceErrorFormatter
import com.dorreza.pigobeta.service.device.transport.WifiAuthMode
import com.dorreza.pigobeta.service.device.transport.WifiScanResult
import com.dorreza.pigobeta.service.device.transport.WifiStatus
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale

@AndroidEntryPoint
class MainDeviceFragment : Fragment() {

    private var _binding: FragmentMainDeviceBinding? = null
    private var previousNavigationBarColor: Int? = null
    private var currentDeviceMode: DeviceModeUi? = null
    private var unknownActiveWarningShown = false
    private var unknownSettingWarningShown = false
    private enum class MainDevicePage {
        MAIN,
        WIFI
    }

    override fun onDestroyView() {
        // This restores the navigation bar color saved earlier. When nothing was saved, the color
        // is left as is.
        previousNavigationBarColor?.let { color ->
            activity?.window?.navigationBarColor = color
        }
        // Clearing the saved color stops a later view from restoring a stale value.
        previousNavigationBarColor = null
        // After this, the binding accessor must not be used until a new view is created.
        _binding = null
        super.onDestroyView()
    }

    private fun showDevicePage(page: MainDevicePage) {
        val isMain = page == MainDevicePage.MAIN

        binding.clDeviceInfo.visibility = if (isMain) View.VISIBLE else View.GONE
        binding.llMainDeviceMainActions.visibility = if (isMain) View.VISIBLE else View.GONE
        binding.llMainDeviceWifiPage.visibility = if (isMain) View.GONE else View.VISIBLE
        // Button state is reapplied on every page switch, so it matches currentDeviceMode at that
        // moment.
        applyWifiControls()
    }

    private fun openPimuTestScreen() {
        val navController = findNavController()
        // A repeated tap after the first navigation would run with pimuTestFragment as the current
        // destination, so navigation only proceeds while this fragment is current.
        if (navController.currentDestination?.id != R.id.mainDeviceFragment) return

        navController.navigate(R.id.pimuTestFragment)
    }

    private fun applyWifiStatus(status: WifiStatus) {
        binding.tvWifiPageConnection.text = when (status.connected) {
            true -> "connected"
            false -> "disconnected"
            null -> "unknown"
        }
        binding.tvWifiPageSsid.text = status.ssid?.takeIf { it.isNotBlank() } ?: "unknown"
        binding.tvWifiPageIp.text = status.ip
            ?.takeIf { it.isNotBlank() && it != "0.0.0.0" }
            ?: "not assigned"
        // A reading of 0 is treated as no signal. Otherwise -67 becomes "-67 dBm", and Locale.US
        // keeps the digits ASCII.
        binding.tvWifiPageRssi.text = status.rssi
            ?.takeIf { it != 0 }
            ?.let { String.format(Locale.US, "%d dBm", it) }
            ?: "no signal"
    }

    private fun applyWifiControls() {
        val isWifiTestMode = currentDeviceMode == DeviceModeUi.WIFI_STA_TEST
        // The mode button is enabled in DEFAULT to enter Wi-Fi test mode and in WIFI_STA_TEST to
        // leave it. In any other mode, including a null mode, it is disabled.
        val canEnterWifiMode = currentDeviceMode == DeviceModeUi.DEFAULT || isWifiTestMode

        binding.btnWifiPageTestMode.isEnabled = canEnterWifiMode
        binding.btnWifiPageTestMode.text = if (isWifiTestMode) "DISABLE WIFI CONF" else "START CONFIGURE WIFI"
        binding.btnWifiPageTestMode.backgroundTintList = if (isWifiTestMode) {
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.redColor))
        } else {
            ContextCompat.getColorStateList(requireContext(), R.color.btn_tint_color)
        }
        binding.btnWifiPageTestMode.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isWifiTestMode) R.color.whiteColor else R.color.blackColor
            )
        )
        // Refresh and scan work only while the device is in Wi-Fi test mode.
        binding.btnWifiPageRefreshStatus.isEnabled = isWifiTestMode
        binding.btnWifiPageScan.isEnabled = isWifiTestMode
    }

    private fun showWifiConnectDialog(result: WifiScanResult) {
        val dialog = Dialog(requireContext())
        val root = createSettingsDialogRoot(title = "Wi-Fi network")
        val ssidText = createDialogOptionText("SSID: ${result.ssid}").apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(dp(24), 0, dp(24), dp(8))
            }
        }
        val passwordInput = createSettingsInput().apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            hint = "Password"
        }
        val btnSave = createDialogButton("Save")

        root.addView(ssidText)
        root.addView(passwordInput)
        // Returns true when the dialog may close.
        addDialogButtons(root, dialog, btnSave) {
            val password = passwordInput.text.toString()

            if (password.isBlank()) {
                passwordInput.error = "Password is required"
                false
            } else if (result.authMode != WifiAuthMode.OPEN && password.length < 8) {
                passwordInput.error = "Minimum 8 characters"
                false
            } else {
                viewModel.connectWifi(
                    ssid = result.ssid,
                    authMode = result.authMode,
                    password = if (result.authMode == WifiAuthMode.OPEN) "" else password
                )
                true
            }
        }

        showSettingsDialog(dialog, root)
    }

    private fun formatCommandError(error: CommandResult.Error): String {
        return DeviceErrorFormatter.format(error)
    }

    private fun showCommandError(error: CommandResult.Error) {
        // Errors with a known message get a modal dialog. All others get a short snackbar with the
        // formatted error.
        DeviceErrorFormatter.knownMessage(error)
            ?.let(::showKnownDeviceErrorDialog)
            ?: Snackbar.make(binding.root, formatCommandError(error), Snackbar.LENGTH_SHORT).show()
    }

    private fun showCommandError(message: String, errorCode: String) {
        DeviceErrorFormatter.knownMessage(errorCode)
            ?.let(::showKnownDeviceErrorDialog)
            ?: Snackbar.make(
                binding.root,
                DeviceErrorFormatter.format(message, errorCode),
                Snackbar.LENGTH_SHORT
            ).show()
    }

    private fun showKnownDeviceErrorDialog(message: String) {
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
        // Styling runs after show() because the dialog's window content and buttons exist only
        // once it is shown. Before that, getButton returns null.
        styleAlertDialog(dialog)
    }

    private fun styleAlertDialog(dialog: AlertDialog) {
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(ContextCompat.getColor(requireContext(), R.color.whiteColor))
        )
        dialog.findViewById<TextView>(android.R.id.message)?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.blackColor)
        )
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.yellowColor)
        )
    }

    private fun showUnknownActiveModeDialogOnce(mode: DeviceModeUi) {
        // This shows at most one warning per fragment instance, however often the mode is
        // re-reported. The flag is set before the dialog is shown and is not reset in
        // onDestroyView, so it survives view recreation.
        if (mode != DeviceModeUi.UNKNOWN_ACTIVE || unknownActiveWarningShown) return

        unknownActiveWarningShown = true
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage("\u041e\u0431\u043d\u0430\u0440\u0443\u0436\u0435\u043d \u043d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u0440\u0435\u0436\u0438\u043c. \u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435.")
            .setPositiveButton("OK", null)
            .show()
        styleAlertDialog(dialog)
    }

    private fun showUnknownSettingDialogOnce(settings: AllSettings) {
        // This follows the same once-per-fragment-instance rule as the unknown-mode warning. It
        // shows nothing when the unknown list is empty.
        if (settings.unknownSettings.isEmpty() || unknownSettingWarningShown) return

        unknownSettingWarningShown = true
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage("\u041d\u0430\u0439\u0434\u0435\u043d\u0430 \u043d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u0430\u044f \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430. \u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435.")
            .setPositiveButton("OK", null)
            .show()
        styleAlertDialog(dialog)
    }
}
