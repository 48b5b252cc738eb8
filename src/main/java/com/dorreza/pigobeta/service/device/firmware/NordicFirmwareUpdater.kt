/*
 * Runs a Nordic DFU transfer of a ZIP through PigoDfuService and turns the library's progress
 * callbacks into FirmwareUpdateState values for onStateChanged. start registers the progress
 * listener before launching the transfer. The completed, aborted and error callbacks each emit a
 * final state and then call close. close unregisters the listener at most once, guarded by
 * listenerRegistered. Because start calls close first, a repeated start never leaves the listener
 * registered twice.
 */
package com.dorreza.pigobeta.service.device.firmware

import android.content.Context
import android.os.Build
import java.io.File
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

/**
 * Owns the Nordic listener's lifetime around one DFU request.
 */
class NordicFirmwareUpdater(
    context: Context,
    private val onStateChanged: (FirmwareUpdateState) -> Unit
) {
    /**
     * Every registration and service start uses this context rather than the one passed in.
     */
    private val applicationContext = context.applicationContext
    private var controller: DfuServiceController? = null
    /**
     * Set only after a successful register, so close unregisters at most once no matter how often
     * it runs.
     */
    private var listenerRegistered = false

    /**
     * Connecting, starting and entering DFU mode all map to the same Preparing state.
     */
    private val progressListener = object : DfuProgressListenerAdapter() {
        override fun onDeviceConnecting(deviceAddress: String) = emit(FirmwareUpdateState.Preparing)

        override fun onDfuProcessStarting(deviceAddress: String) = emit(FirmwareUpdateState.Preparing)

        override fun onEnablingDfuMode(deviceAddress: String) = emit(FirmwareUpdateState.Preparing)

        override fun onProgressChanged(
            deviceAddress: String,
            percent: Int,
            speed: Float,
            avgSpeed: Float,
            currentPart: Int,
            partsTotal: Int
        ) {
            // Percent is scaled to a 0–1 fraction, so 45 becomes 0.45, and stray values are
            // clamped, so 120 becomes 1.0.
            emit(FirmwareUpdateState.Transferring((percent / 100f).coerceIn(0f, 1f)))
        }

        // Validation runs after all data is sent, so it is shown as a full transfer.
        override fun onFirmwareValidating(deviceAddress: String) =
            emit(FirmwareUpdateState.Transferring(1f))

        override fun onDfuCompleted(deviceAddress: String) {
            emit(FirmwareUpdateState.Completed)
            // Emitting before close ensures the final state is delivered before the listener is
            // detached from further callbacks.
            close()
        }

        override fun onDfuAborted(deviceAddress: String) {
            emit(FirmwareUpdateState.Failed(EXCEPTION_NORDIC_DFU_ABORTED))
            close()
        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String) {
            // A blank message falls back to the numeric code, so error 7 gives "Nordic DFU failed:
            // error 7".
            val details = message.ifBlank { "$EXCEPTION_DFU_ERROR_CODE_PREFIX$error" }
            emit(FirmwareUpdateState.Failed(EXCEPTION_NORDIC_DFU_FAILED_PREFIX + details))
            close()
        }
    }

    fun start(deviceAddress: String, deviceName: String?, firmwareFile: File) {
        close()

        // Notification channels exist only from API 26, and the foreground service started below
        // posts to this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(applicationContext)
        }
        // Registration precedes start, so the earliest connecting events are not missed.
        DfuServiceListenerHelper.registerProgressListener(applicationContext, progressListener)
        listenerRegistered = true

        controller = try {
            DfuServiceInitiator(deviceAddress)
                .setDeviceName(deviceName)
                .setKeepBond(false)
                .setForeground(true)
                .setNumberOfRetries(MAX_RETRIES)
                .setPacketsReceiptNotificationsEnabled(true)
                .setPacketsReceiptNotificationsValue(PACKETS_PER_RECEIPT_NOTIFICATION)
                .setPrepareDataObjectDelay(DATA_OBJECT_PREPARE_DELAY_MS)
                .setZip(firmwareFile.absolutePath)
                .start(applicationContext, PigoDfuService::class.java)
        } catch (error: Exception) {
            // If launching throws, the listener is detached and the exception goes to the caller
            // without a Failed state being emitted.
            close()
            throw error
        }
    }

    /**
     * Safe to call repeatedly. It only detaches the listener and drops the controller reference;
     * it does not itself stop a transfer already running.
     */
    fun close() {
        if (listenerRegistered) {
            DfuServiceListenerHelper.unregisterProgressListener(applicationContext, progressListener)
            listenerRegistered = false
        }
        controller = null
    }

    private fun emit(state: FirmwareUpdateState) {
        onStateChanged(state)
    }

    private companion object {
        const val MAX_RETRIES = 3
        const val PACKETS_PER_RECEIPT_NOTIFICATION = 6
        const val DATA_OBJECT_PREPARE_DELAY_MS = 300L
        private const val EXCEPTION_NORDIC_DFU_ABORTED = "Nordic DFU was aborted"
        private const val EXCEPTION_NORDIC_DFU_FAILED_PREFIX = "Nordic DFU failed: "
        private const val EXCEPTION_DFU_ERROR_CODE_PREFIX = "error "
    }
}
