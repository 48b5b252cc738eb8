/*
 * Drives a firmware screen. It reads the device info, resolves the firmware target, channel and
 * transfer method, and compares the device firmware, the locally stored package and the remote
 * release. It then downloads a package and starts a device update. All screen state is one
 * immutable FirmwareUiState kept in currentState and published through firmwareFlow, and every
 * change passes through emitState so the two stay in step. loadFirmware must succeed before
 * downloadFirmware or startFirmwareUpdate can act, because they need the target, remote info and
 * local package it fills in. A collector on the manager's update flow feeds progress back into the
 * same state, and the isLoading, isDownloading and isUpdateActive flags keep the long operations
 * from overlapping.
 */
package com.dorreza.pigobeta.ui.firmware

import android.util.Log
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorreza.pigobeta.service.common.createStateFlow
import com.dorreza.pigobeta.service.device.DeviceContainer
import com.dorreza.pigobeta.service.device.firmware.FirmwareTransferMethod
import com.dorreza.pigobeta.service.device.firmware.FirmwareUpdateState
import com.dorreza.pigobeta.service.device.transport.CommandResult
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@HiltViewModel
class FirmwareVM @Inject constructor(
    private val deviceContainer: DeviceContainer,
    private val firmwareUpdateRepository: FirmwareUpdateRepository,
) : ViewModel() {

    private companion object {
        const val TAG = "FIRMWARE_CHECK"
    }

    /**
     * One snapshot of the screen; the computed properties below derive from its fields, so they
     * always match the copy they are read from.
     */
    data class FirmwareUiState(
        val deviceHardware: String? = null,
        val deviceFirmwareVersion: String? = null,
        val deviceSerialNumber: String? = null,
        val firmwareTarget: FirmwareTarget? = null,
        val preferredFirmwareChannel: FirmwareChannel = FirmwareChannel.STABLE,
        val effectiveFirmwareChannel: FirmwareChannel = FirmwareChannel.STABLE,
        val firmwareTransferMethod: FirmwareTransferMethod = FirmwareTransferMethod.EMODEM,
        val remoteFirmware: FirmwareInfo? = null,
        val localFirmware: FirmwareInfo? = null,
        val isLocalPackageReady: Boolean = false,
        val localPackageFile: File? = null,
        val isLoading: Boolean = false,
        val isDownloading: Boolean = false,
        val updateState: FirmwareUpdateState = FirmwareUpdateState.Idle,
        val hasFirmwareUpdateStarted: Boolean = false,
        val slowFirmwareUpdate: Boolean = false,
        val errorMessage: String? = null
    ) {
        val betaFirmwareEnabled: Boolean
            get() = preferredFirmwareChannel == FirmwareChannel.BETA

        /**
         * Uses a strict greater-than, so equal versions give false; with a remote release but no
         * local package info it is true.
         */
        val hasNewFirmware: Boolean
            get() = remoteFirmware != null && (localFirmware == null || remoteFirmware.version > localFirmware.version)

        /**
         * No remote release means nothing to fetch. With a remote release but no local info,
         * download is allowed. Otherwise download is allowed when the local package is not ready
         * or the remote version is newer. For example, local 5 ready and remote 5 gives false,
         * while local 5 not ready gives true.
         */
        val canDownloadFirmware: Boolean
            get() {
                val remote = remoteFirmware ?: return false
                val local = localFirmware ?: return true
                return !isLocalPackageReady || remote.version > local.version
            }

        /**
         * The device's reported firmware string is trimmed and matched, ignoring case, against
         * both the local version text and the local name, and either match counts. For example,
         * device "V1.2 " against local name "v1.2" gives true; a blank device string or missing
         * local info gives false.
         */
        val isDeviceFirmwareSameAsLocalPackage: Boolean
            get() {
                if (!isLocalPackageReady) return false

                val deviceFirmwareValue = deviceFirmwareVersion?.trim()
                if (deviceFirmwareValue.isNullOrBlank()) return false

                val local = localFirmware ?: return false
                val localValues = listOf(local.version.toString(), local.name)
                    .map { it.trim() }

                return localValues.any { localValue ->
                    localValue.equals(deviceFirmwareValue, ignoreCase = true)
                }
            }

        /**
         * Passes the local package in the remoteFirmware slot, so the update offer compares the
         * device against the downloaded package rather than the remote listing; a package that is
         * not ready blocks it.
         */
        val canUpdateDeviceFirmware: Boolean
            get() {
                if (!isLocalPackageReady) return false
                val local = localFirmware ?: return false
                return FirmwareVersionComparator.isUpdateAvailable(
                    deviceVersion = deviceFirmwareVersion,
                    remoteFirmware = local
                )
            }

        /**
         * In-flight states count as active, while idle and terminal states do not; the when has no
         * else branch, so it must name every case to compile.
         */
        val isUpdateActive: Boolean
            get() = when (updateState) {
                FirmwareUpdateState.Preparing,
                is FirmwareUpdateState.Transferring,
                is FirmwareUpdateState.DeviceProgress,
                FirmwareUpdateState.WaitingForDisconnect -> true
                FirmwareUpdateState.Idle,
                FirmwareUpdateState.Completed,
                is FirmwareUpdateState.Failed -> false
            }
    }

    val firmwareFlow: MutableSharedFlow<FirmwareUiState> = createStateFlow()

    /**
     * Mirror of the last emitted state, read by every guard and copied for each change; both
     * channels start from the repository's stored choice, and route resolution may later set a
     * different effective channel.
     */
    private var currentState = FirmwareUiState(
        preferredFirmwareChannel = firmwareUpdateRepository.currentChannel(),
        effectiveFirmwareChannel = firmwareUpdateRepository.currentChannel()
    )

    /**
     * The initial state is emitted before anything loads, so subscribers see the stored channel at
     * once; the update collector then runs for the ViewModel's lifetime.
     */
    init {
        emitState(currentState)
        observeFirmwareUpdate()
    }

    fun loadFirmware() {
        // Refuses to reload while a load, download or device update is running.
        if (
            currentState.isLoading ||
            currentState.isDownloading ||
            currentState.isUpdateActive
        ) return
        // Marked at once, so a second call before the coroutine runs is refused by the guard.
        currentState = currentState.copy(isLoading = true)

        // The first emission clears every device- and package-derived field, so data from an
        // earlier device or channel is not shown during the reload; slowFirmwareUpdate is not in
        // the list and so carries over.
        viewModelScope.launch(Dispatchers.IO) {
            val preferredChannel = firmwareUpdateRepository.currentChannel()
            emitState(
                currentState.copy(
                    deviceHardware = null,
                    deviceFirmwareVersion = null,
                    deviceSerialNumber = null,
                    firmwareTarget = null,
                    preferredFirmwareChannel = preferredChannel,
                    effectiveFirmwareChannel = preferredChannel,
                    firmwareTransferMethod = FirmwareTransferMethod.EMODEM,
                    remoteFirmware = null,
                    localFirmware = null,
                    isLocalPackageReady = false,
                    localPackageFile = null,
                    isLoading = true,
                    updateState = FirmwareUpdateState.Idle,
                    hasFirmwareUpdateStarted = false,
                    errorMessage = null
                )
            )

            // A thrown exception becomes a CommandResult.Error with its message or a fallback
            // text, so every failure takes the same error branch below.
            val deviceInfoResult = runCatching {
                deviceContainer.pigoManager.getDeviceInfo()
            }.getOrElse {
                CommandResult.Error(it.message ?: "SYSGIN failed")
            }

            when (deviceInfoResult) {
                is CommandResult.Success -> {
                    val deviceInfo = deviceInfoResult.data
                    // The resolver may throw for hardware it does not support; the failure is
                    // reported through emitLoadError and the coroutine ends with return@launch.
                    val route = runCatching {
                        FirmwareUpdateRouteResolver.resolve(
                            hardware = deviceInfo.hardware,
                            software = deviceInfo.software,
                            preferredChannel = preferredChannel
                        )
                    }.getOrElse {
                        emitLoadError(it.message ?: "Unsupported hardware")
                        return@launch
                    }

                    Log.d(
                        TAG,
                        "Firmware screen route: target=${route.target.id}, " +
                            "software=${deviceInfo.software}, " +
                            "preferredChannel=${route.preferredChannel}, " +
                            "effectiveChannel=${route.effectiveChannel}, " +
                            "transferMethod=${route.transferMethod}"
                    )

                    // Runs on every successful device read, before the local package for the
                    // resolved target and channel is read.
                    firmwareUpdateRepository.cleanupLegacyRoot()
                    val localPackage = firmwareUpdateRepository.readLocalPackage(
                        target = route.target,
                        channel = route.effectiveChannel
                    )

                    // Device and local package data are shown before the network fetch, with
                    // isLoading still true, so the local state is visible even if the remote fetch
                    // is slow or fails.
                    emitState(
                        currentState.copy(
                            deviceHardware = deviceInfo.hardware,
                            deviceFirmwareVersion = deviceInfo.software,
                            deviceSerialNumber = deviceInfo.serialNumber,
                            firmwareTarget = route.target,
                            preferredFirmwareChannel = route.preferredChannel,
                            effectiveFirmwareChannel = route.effectiveChannel,
                            firmwareTransferMethod = route.transferMethod,
                            localFirmware = localPackage?.info,
                            isLocalPackageReady = localPackage?.isReady == true,
                            localPackageFile = localPackage?.file
                        )
                    )

                    // A failed fetch does not abort the load. remoteFirmware becomes null and the
                    // exception message becomes the error, and loading ends either way. For
                    // example, a network failure leaves hasNewFirmware and canDownloadFirmware
                    // false.
                    val remoteFirmwareResult = runCatching {
                        firmwareUpdateRepository.fetchRemoteFirmware(
                            target = route.target,
                            channel = route.effectiveChannel
                        )
                    }

                    emitState(
                        currentState.copy(
                            remoteFirmware = remoteFirmwareResult.getOrNull(),
                            isLoading = false,
                            errorMessage = remoteFirmwareResult.exceptionOrNull()?.message
                        )
                    )
                }

                is CommandResult.Error -> {
                    emitLoadError("SYSGIN failed: ${deviceInfoResult.message}")
                }

                // A null result is reported as a missing BLE connection.
                null -> {
                    emitLoadError("SYSGIN failed: BLE device is not connected")
                }
            }
        }
    }

    fun downloadFirmware() {
        // A missing remote release returns silently, while a missing target is shown as an error;
        // target and channel are captured here, so a later reload does not change what gets saved.
        val remoteFirmware = currentState.remoteFirmware ?: return
        val target = currentState.firmwareTarget ?: run {
            emitState(currentState.copy(errorMessage = "Firmware device type is not resolved"))
            return
        }
        val channel = currentState.effectiveFirmwareChannel
        if (!currentState.canDownloadFirmware) return
        // Refuses while a download or device update is already running.
        if (currentState.isDownloading || currentState.isUpdateActive) return
        // Marked at once, so a second tap before the coroutine runs is refused by the guard.
        currentState = currentState.copy(isDownloading = true)

        viewModelScope.launch(Dispatchers.IO) {
            emitState(
                currentState.copy(
                    isDownloading = true,
                    updateState = FirmwareUpdateState.Idle,
                    errorMessage = null
                )
            )

            // A save failure is kept rather than thrown, and the local package is read back either
            // way, so the state shows what is on disk after a failed save and the error carries
            // the failure's message.
            val downloadResult = runCatching {
                firmwareUpdateRepository.saveFirmwarePackage(
                    target = target,
                    firmwareInfo = remoteFirmware,
                    channel = channel
                )
            }
            val localPackage = firmwareUpdateRepository.readLocalPackage(
                target = target,
                channel = channel
            )

            // Resets the update state and the started flag, so a new package is not shown with the
            // outcome of an earlier update.
            emitState(
                currentState.copy(
                    localFirmware = localPackage?.info,
                    isLocalPackageReady = localPackage?.isReady == true,
                    localPackageFile = localPackage?.file,
                    isDownloading = false,
                    updateState = FirmwareUpdateState.Idle,
                    hasFirmwareUpdateStarted = false,
                    errorMessage = downloadResult.exceptionOrNull()?.message
                )
            )
        }
    }

    /**
     * Needs a resolved target and a ready local package file; each missing precondition is shown
     * as its own error message.
     */
    fun startFirmwareUpdate() {
        if (
            currentState.isLoading ||
            currentState.isDownloading ||
            currentState.isUpdateActive
        ) return

        if (currentState.firmwareTarget == null) {
            emitState(currentState.copy(errorMessage = "Firmware device type is not resolved"))
            return
        }

        val firmwareFile = currentState.localPackageFile
        if (!currentState.isLocalPackageReady || firmwareFile == null) {
            emitState(currentState.copy(errorMessage = "Firmware package is not downloaded"))
            return
        }

        // hasFirmwareUpdateStarted is set before the manager is called, so a Completed or Failed
        // state that arrives later is attributed to this screen by observeFirmwareUpdate.
        emitState(
            currentState.copy(
                updateState = FirmwareUpdateState.Idle,
                hasFirmwareUpdateStarted = true,
                errorMessage = null
            )
        )
        // Slow mode comes from the user's toggle and the transfer method from the resolved route.
        deviceContainer.pigoManager.startFirmwareUpdate(
            file = firmwareFile,
            slowMode = currentState.slowFirmwareUpdate,
            transferMethod = currentState.firmwareTransferMethod
        )
    }

    fun setSlowFirmwareUpdate(enabled: Boolean) {
        // Refused during an active update, because the running transfer was started with the
        // earlier value.
        if (currentState.isUpdateActive) return
        emitState(currentState.copy(slowFirmwareUpdate = enabled))
    }

    fun setBetaFirmwareEnabled(enabled: Boolean) {
        // Uses the same guard as loadFirmware, so the channel choice is stored only when the
        // reload that follows will actually run.
        if (
            currentState.isLoading ||
            currentState.isDownloading ||
            currentState.isUpdateActive
        ) return

        // Persists the choice, then reloads, which re-resolves the route and re-reads the local
        // package for the new channel.
        firmwareUpdateRepository.setBetaFirmwareEnabled(enabled)
        loadFirmware()
    }

    /**
     * Clears target and package fields so download and update stay blocked; the device fields are
     * left as they are, and loadFirmware's first emission already cleared them.
     */
    private fun emitLoadError(message: String) {
        emitState(
            currentState.copy(
                firmwareTarget = null,
                remoteFirmware = null,
                localFirmware = null,
                isLocalPackageReady = false,
                localPackageFile = null,
                isLoading = false,
                errorMessage = message
            )
        )
    }

    /**
     * currentState is assigned before the emit, so a guard that runs right after sees the new
     * state.
     */
    private fun emitState(state: FirmwareUiState) {
        currentState = state
        firmwareFlow.tryEmit(state)
    }

    private fun observeFirmwareUpdate() {
        viewModelScope.launch {
            deviceContainer.pigoManager.firmwareUpdateFlow.collectLatest { updateState ->
                val updateStarted = when (updateState) {
                    FirmwareUpdateState.Preparing,
                    is FirmwareUpdateState.Transferring,
                    is FirmwareUpdateState.DeviceProgress,
                    FirmwareUpdateState.WaitingForDisconnect -> true
                    FirmwareUpdateState.Completed,
                    is FirmwareUpdateState.Failed -> currentState.hasFirmwareUpdateStarted
                    FirmwareUpdateState.Idle -> false
                }
                // Terminal states of an update not started from this screen are shown as idle.
                val displayUpdateState = when {
                    updateState == FirmwareUpdateState.Completed && !updateStarted ->
                        FirmwareUpdateState.Idle
                    updateState is FirmwareUpdateState.Failed && !updateStarted ->
                        FirmwareUpdateState.Idle
                    else -> updateState
                }
                // A failure shows its own message, active and completed states clear the error,
                // and Idle keeps the current error, so load and download errors survive idle
                // emissions.
                val errorMessage = when (displayUpdateState) {
                    is FirmwareUpdateState.Failed -> displayUpdateState.message
                    FirmwareUpdateState.Preparing,
                    is FirmwareUpdateState.Transferring,
                    is FirmwareUpdateState.DeviceProgress,
                    FirmwareUpdateState.WaitingForDisconnect,
                    FirmwareUpdateState.Completed -> null
                    FirmwareUpdateState.Idle -> currentState.errorMessage
                }

                emitState(
                    currentState.copy(
                        updateState = displayUpdateState,
                        hasFirmwareUpdateStarted = updateStarted,
                        errorMessage = errorMessage
                    )
                )
            }
        }
    }
}
