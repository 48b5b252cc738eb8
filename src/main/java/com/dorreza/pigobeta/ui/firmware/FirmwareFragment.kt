/*
 * Runs the firmware update screen. It turns each FirmwareVM state into buttons, checkboxes,
 * progress and status texts, and sends user actions back to the view model. onViewCreated wires
 * the listeners, subscribes to firmwareFlow and only then calls loadFirmware. Every emission goes
 * through renderState, which sets every view again from that one state. While an update is active,
 * a back-press callback and the disabled back button keep the user on screen, and a finished
 * update returns once to the scan screen.
 */
package com.dorreza.pigobeta.ui.firmware

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dorreza.pigobeta.R
import com.dorreza.pigobeta.databinding.FragmentFirmwareBinding
import com.dorreza.pigobeta.service.device.firmware.FirmwareUpdateState
import dagger.hilt.android.AndroidEntryPoint

// экран обновления прошивки
@AndroidEntryPoint(Fragment::class)
class FirmwareFragment : Hilt_FirmwareFragment() {

    /**
     * Scoped to this fragment through viewModels(), so it lives as long as the fragment, not only
     * its view.
     */
    private val firmwareVM: FirmwareVM by viewModels()

    private var _binding: FragmentFirmwareBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws,
     * because _binding is null there.
     */
    private val binding get() = _binding!!

    /**
     * One-shot guard, because renderState runs again on every emission that still carries
     * Completed.
     */
    private var isNavigatedAfterCompletedUpdate = false

    // защитная запрета на выход во время обновления
    private val updateBackCallback = object : OnBackPressedCallback(false) {
        // Starts disabled and is enabled by renderState during an update; while enabled it
        // swallows the system back press and does nothing.
        override fun handleOnBackPressed() = Unit
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFirmwareBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tied to viewLifecycleOwner, so the dispatcher drops the callback when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, updateBackCallback)

        binding.btnFirmwareBack.setOnClickListener {
            // The on-screen back button does not pass through the dispatcher, so it checks the
            // same flag by hand.
            if (!updateBackCallback.isEnabled) {
                findNavController().navigateUp()
            }
        }
        binding.btnFirmwareDownload.setOnClickListener { firmwareVM.downloadFirmware() }
        binding.btnFirmwareUpdate.setOnClickListener { firmwareVM.startFirmwareUpdate() }
        binding.cbFirmwareSlowUpdate.setOnCheckedChangeListener { _, isChecked ->
            firmwareVM.setSlowFirmwareUpdate(isChecked)
        }
        binding.cbFirmwareBetaUpdate.setOnCheckedChangeListener { _, isChecked ->
            if (isRenderingBetaCheckbox) return@setOnCheckedChangeListener
            // A check is never applied directly: the box is reverted and the warning is shown.
            // Only OK on the dialog enables beta in the view model, whose next state re-checks the
            // box.
            if (isChecked) {
                setBetaCheckboxChecked(false)
                showBetaWarningDialog()
            } else if (betaFirmwareEnabled) {
                firmwareVM.setBetaFirmwareEnabled(false)
            }
        }

        // Observed with viewLifecycleOwner so renderState never runs after _binding is cleared.
        firmwareVM.firmwareFlow.asLiveData().observe(viewLifecycleOwner) {
            renderState(it)
        }
        // Called after subscribing, so the observer is already attached when loading starts.
        firmwareVM.loadFirmware()
    }

    override fun onDestroyView() {
        // Dismisses any open beta dialog before the binding goes away; its dismiss listener also
        // clears the field.
        betaWarningDialog?.dismiss()
        betaWarningDialog = null
        _binding = null
        super.onDestroyView()
    }

    /**
     * Copy of the last rendered state.betaFirmwareEnabled, read by the beta checkbox listener.
     */
    private var betaFirmwareEnabled = false
    private var betaWarningDialog: AlertDialog? = null
    /**
     * True only while code sets the beta checkbox, so its listener ignores that change.
     */
    private var isRenderingBetaCheckbox = false

    private fun setBetaCheckboxChecked(checked: Boolean) {
        // Returns early when nothing changes, so no change event fires and the flag is never
        // raised.
        if (binding.cbFirmwareBetaUpdate.isChecked == checked) return
        isRenderingBetaCheckbox = true
        binding.cbFirmwareBetaUpdate.isChecked = checked
        isRenderingBetaCheckbox = false
    }

    private fun showBetaWarningDialog() {
        // Keeps a second tap from stacking a second dialog.
        if (betaWarningDialog?.isShowing == true) return

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage("Beta-прошивки могут содержать ошибки в работе. Вы используете их на свой страх и риск.")
            .setPositiveButton("OK") { _, _ ->
                firmwareVM.setBetaFirmwareEnabled(true)
            }
            .setNegativeButton("Отмена", null)
            .create()

        // Runs on OK, Cancel or an outside tap alike, so a later tap can open the dialog again.
        dialog.setOnDismissListener {
            betaWarningDialog = null
        }
        dialog.show()
        // Styled after show(), because AlertDialog creates its buttons and message view during
        // show; the safe calls tolerate a missing view.
        styleAlertDialog(dialog)
        betaWarningDialog = dialog
    }

    private fun styleAlertDialog(dialog: AlertDialog) {
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(ContextCompat.getColor(requireContext(), R.color.whiteColor))
        )
        dialog.findViewById<TextView>(android.R.id.message)?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.blackColor)
        )
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.yellowColor)
        )
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.yellowColor)
        )
    }

    // UI обновления прошивки
    private fun renderState(state: FirmwareVM.FirmwareUiState) {
        // Remote firmware wins for display; local is the fallback.
        val displayFirmware = state.remoteFirmware ?: state.localFirmware
        val downloadFirmwareName = state.remoteFirmware?.name
        // The update button names the local package once it is ready, otherwise the remote name,
        // then the local one.
        val updateFirmwareName = when {
            state.isLocalPackageReady -> state.localFirmware?.name
            else -> state.remoteFirmware?.name ?: state.localFirmware?.name
        }
        val updateState = state.updateState
        val isFirmwareUpdateInProgress = state.isUpdateActive
        // Only the two progress states carry a fraction. The value is clamped, so 1.3 becomes 1.0
        // and -0.2 becomes 0. null means indeterminate.
        val transferProgress = when (updateState) {
            is FirmwareUpdateState.Transferring -> updateState.progress
            is FirmwareUpdateState.DeviceProgress -> updateState.progress
            else -> null
        }?.coerceIn(0f, 1f)
        updateBackCallback.isEnabled = isFirmwareUpdateInProgress

        binding.tvFirmwareStatus.text = formatStatus(state)

        binding.piFirmware.apply {
            val showProgress = state.isLoading ||
                state.isDownloading ||
                updateState is FirmwareUpdateState.Preparing ||
                updateState is FirmwareUpdateState.Transferring ||
                updateState is FirmwareUpdateState.DeviceProgress
            val isIndeterminateProgress = transferProgress == null
            if (binding.piFirmware.isIndeterminate != isIndeterminateProgress) {
                visibility = View.GONE
                binding.piFirmware.isIndeterminate = isIndeterminateProgress
            }
            isVisible = showProgress
            if (transferProgress != null) {
                // A fraction of 0.427 becomes 42, with animation.
                binding.piFirmware.setProgressCompat((transferProgress * 100).toInt(), true)
            }
        }

        // The new-firmware badge is hidden during an update even when newer firmware exists.
        binding.tvFirmwareBadge.isVisible = state.hasNewFirmware && !isFirmwareUpdateInProgress
        binding.tvFirmwareNameLabel.text = when {
            state.remoteFirmware != null -> "Последняя прошивка"
            state.localFirmware != null -> "Локальная прошивка"
            else -> "Последняя прошивка"
        }
        binding.tvFirmwareName.text = displayFirmware?.name ?: "Firmware"
        binding.tvFirmwareDescription.text = displayFirmware?.description ?: "Проверка обновлений..."
        binding.tvFirmwareCurrentVersion.text = state.deviceFirmwareVersion ?: "-"
        binding.tvFirmwareSerialNumber.text = state.deviceSerialNumber ?: "-"
        // Unlike the beta box, this has no guard: a differing value fires the listener, which
        // passes the state's own value back to setSlowFirmwareUpdate.
        if (binding.cbFirmwareSlowUpdate.isChecked != state.slowFirmwareUpdate) {
            binding.cbFirmwareSlowUpdate.isChecked = state.slowFirmwareUpdate
        }
        binding.cbFirmwareSlowUpdate.isEnabled =
            !state.isLoading &&
                !state.isDownloading &&
                !isFirmwareUpdateInProgress
        binding.cbFirmwareSlowUpdate.alpha =
            if (binding.cbFirmwareSlowUpdate.isEnabled) 1f else 0.45f
        // Stored before the checkbox is synced, so the listener sees the current state.
        betaFirmwareEnabled = state.betaFirmwareEnabled
        setBetaCheckboxChecked(state.betaFirmwareEnabled)
        binding.cbFirmwareBetaUpdate.isEnabled =
            !state.isLoading &&
                !state.isDownloading &&
                !isFirmwareUpdateInProgress
        binding.cbFirmwareBetaUpdate.alpha =
            if (binding.cbFirmwareBetaUpdate.isEnabled) 1f else 0.45f

        // Детальные process update по прогрессу
        binding.tvFirmwareTransferProgress.isVisible = transferProgress != null
        binding.tvFirmwareTransferProgress.text = transferProgress?.let {
            "Передача ${(it * 100).toInt()}%"
        }.orEmpty()
        // For DeviceProgress this replaces the plain transfer text with a step-labelled one, or
        // with empty text when there is no fraction.
        if (updateState is FirmwareUpdateState.DeviceProgress) {
            binding.tvFirmwareTransferProgress.text = formatDeviceProgressText(updateState, transferProgress)
        }

        // The power warning and spinner show while waiting for disconnect, or once the device
        // reports ok == true.
        val showPowerWarning = updateState is FirmwareUpdateState.WaitingForDisconnect ||
            (updateState is FirmwareUpdateState.DeviceProgress && updateState.ok == true)
        binding.tvFirmwarePowerWarning.isVisible = showPowerWarning
        binding.cpiFirmwareUpdateWaiting.isVisible = showPowerWarning
        binding.tvFirmwareUpdateResult.isVisible =
            updateState is FirmwareUpdateState.Completed ||
                updateState is FirmwareUpdateState.Failed
        binding.tvFirmwareUpdateResult.text = when (updateState) {
            FirmwareUpdateState.Completed -> "Обновление завершено"
            is FirmwareUpdateState.Failed -> "Ошибка обновления: ${updateState.message}"
            else -> ""
        }

        // кнопки
        binding.btnFirmwareDownload.text = when {
            // Downloading state adds the remote name; with no remote firmware the label is plain.
            state.isDownloading && downloadFirmwareName != null -> "Скачивание $downloadFirmwareName"
            downloadFirmwareName != null -> "Скачать $downloadFirmwareName"
            else -> "Скачать"
        }
        binding.btnFirmwareDownload.isEnabled =
            state.canDownloadFirmware &&
                !state.isLoading &&
                !state.isDownloading &&
                !isFirmwareUpdateInProgress
        binding.btnFirmwareUpdate.text = updateFirmwareName?.let { "Обновить $it" } ?: "Обновить"
        binding.btnFirmwareUpdate.isEnabled =
            state.canUpdateDeviceFirmware &&
                !state.isLoading &&
                !state.isDownloading &&
                !isFirmwareUpdateInProgress
        binding.btnFirmwareBack.isEnabled = !isFirmwareUpdateInProgress
        binding.btnFirmwareBack.alpha = if (isFirmwareUpdateInProgress) 0.45f else 1f

        // Completed alone does not navigate; the state must also report that an update was
        // started.
        if (updateState is FirmwareUpdateState.Completed && state.hasFirmwareUpdateStarted) {
            // возвращаем к экрану подключения после завершения обновления
            navigateToConnectionScreen()
        }
    }

    /**
     * An active update state decides the text first; only Idle falls back to loading, download and
     * package status.
     */
    private fun formatStatus(state: FirmwareVM.FirmwareUiState): String {
        val updateState = state.updateState
        return when (updateState) {
            FirmwareUpdateState.Preparing -> "Подготовка обновления"
            is FirmwareUpdateState.Transferring -> "Передача прошивки"
            is FirmwareUpdateState.DeviceProgress -> {
                // ok == false and ok == null both show the step; a blank step reads as "progress".
                if (updateState.ok == true) {
                    "Device update finished, waiting for reboot"
                } else {
                    "Device update ${updateState.step.ifBlank { "progress" }}"
                }
            }
            FirmwareUpdateState.WaitingForDisconnect -> "Прошивка отправлена"
            FirmwareUpdateState.Completed -> "Обновление завершено"
            is FirmwareUpdateState.Failed -> "Ошибка обновления: ${updateState.message}"
            // Order sets priority: downloading beats loading, which beats an error, then the
            // remote and local package checks.
            FirmwareUpdateState.Idle -> when {
                state.isDownloading -> "Скачивание прошивки"
                state.isLoading -> "Проверка обновлений"
                state.errorMessage != null -> "Ошибка загрузки: ${state.errorMessage}"
                state.remoteFirmware != null && state.isLocalPackageReady -> "Готово к обновлению"
                state.remoteFirmware != null -> "Прошивка доступна для скачивания"
                state.isLocalPackageReady -> "Локальная прошивка готова"
                else -> "Прошивка не скачана"
            }
        }
    }

    private fun formatDeviceProgressText(
        updateState: FirmwareUpdateState.DeviceProgress,
        progress: Float?
    ): String {
        // Returns empty with no fraction; for example, 0.5 with a blank step gives "Device
        // progress 50%".
        val percent = progress?.let { (it * 100).toInt() } ?: return ""
        val step = updateState.step.ifBlank { "progress" }
        return "Device $step $percent%"
    }

    private fun navigateToConnectionScreen() {
        if (isNavigatedAfterCompletedUpdate) return
        isNavigatedAfterCompletedUpdate = true
        // Releases back blocking before leaving the screen.
        updateBackCallback.isEnabled = false

        // Posted, so navigation runs after the current render rather than inside the observer
        // call.
        binding.root.post {
            val navController = findNavController()
            // Skips when this fragment is no longer the current destination, for example after the
            // user or another posted run has already left.
            if (navController.currentDestination?.id != R.id.firmwareFragment) return@post
            // Pops back to an existing scan destination and keeps it; if scan is not on the back
            // stack, it navigates there fresh.
            val popped = navController.popBackStack(R.id.scanFragment, false)
            if (!popped) {
                navController.navigate(R.id.scanFragment)
            }
        }
    }
}
