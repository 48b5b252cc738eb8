/*
 * Sends the device volume value at the clamped level index, so a level of 0 or below uses entry 1
 * and entry 0 is never sent.
 */
package com.dorreza.pigobeta.ui.main_device

suspend fun MainDeviceVM.setVolumeLevel(level: Int) =
    deviceContainer.pigoManager.setVolume(
        MainDeviceVM.VOLUME_DEVICE_VALUES[level.coerceIn(1, MainDeviceVM.VOLUME_DEVICE_VALUES.lastIndex)],
    )
