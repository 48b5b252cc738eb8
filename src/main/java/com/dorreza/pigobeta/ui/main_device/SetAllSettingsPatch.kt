/*
 * Runs a settings request for the view model and reports the outcome on the command status flow
 * under the SET_SETTING tag. On success the returned settings are merged into local state before
 * the signal is sent; on error the result's display message and error code are passed along.
 */
package com.dorreza.pigobeta.ui.main_device

import com.dorreza.pigobeta.service.device.transport.AllSettings
import com.dorreza.pigobeta.service.device.transport.CommandResult
import com.dorreza.pigobeta.ui.main_device.MainDeviceVM.CommandResponse
import com.dorreza.pigobeta.ui.main_device.MainDeviceVM.CommandTag

internal suspend fun MainDeviceVM.applyAllSettingsPatch(
    request: suspend () -> CommandResult<AllSettings>?,
) {
    // A null from the request counts as no connection and is reported as an error.
    when (val result = request() ?: CommandResult.Error("Device is not connected")) {
        is CommandResult.Success -> {
            mergeLocalAllSettings(result.data)
            commandStatusFlow.tryEmit(CommandResponse(CommandTag.SET_SETTING, result = true))
        }
        is CommandResult.Error -> {
            commandStatusFlow.tryEmit(
                CommandResponse(
                    commandTag = CommandTag.SET_SETTING,
                    result = false,
                    error = result.displayMessage(),
                    errorCode = result.errorCode,
                ),
            )
        }
    }
}
