package com.dorreza.pigobeta.ui.firmware

import com.dorreza.pigobeta.service.device.firmware.FirmwareTransferMethod
import java.io.IOException

object FirmwareUpdateRouteResolver {
    private val recoveryVersion = FirmwareNumericVersion(1, 9, 23)

    @Throws(IOException::class)
    fun resolve(
        hardware: String,
        software: String?,
        preferredChannel: FirmwareChannel,
    ): FirmwareUpdateRoute {
        val target = FirmwareTargetResolver.resolve(hardware)
        // RECOVERY is never kept as the preferred channel; it is reset to STABLE, so recovery is
        // picked only by the version check below.
        val normalizedPreferredChannel =
            when (preferredChannel) {
                FirmwareChannel.STABLE,
                FirmwareChannel.BETA,
                -> preferredChannel
                FirmwareChannel.RECOVERY -> FirmwareChannel.STABLE
            }
        // Devices stuck on the recovery build need the recovery channel over Nordic DFU.
        val useRecovery =
            target == FirmwareTargets.PIGO_LP &&
                parseFirmwareNumericVersion(software) == recoveryVersion
        // effectiveChannel differs from preferredChannel only on the recovery path, which also
        // switches the transfer to Nordic DFU.
        return FirmwareUpdateRoute(
            target = target,
            preferredChannel = normalizedPreferredChannel,
            effectiveChannel = if (useRecovery) FirmwareChannel.RECOVERY else normalizedPreferredChannel,
            transferMethod = if (useRecovery) {
                FirmwareTransferMethod.NORDIC_DFU
            } else {
                FirmwareTransferMethod.EMODEM
            },
        )
    }
}
