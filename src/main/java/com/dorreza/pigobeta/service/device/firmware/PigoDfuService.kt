package com.dorreza.pigobeta.service.device.firmware

import android.app.Activity
import com.dorreza.pigobeta.MainActivity
import no.nordicsemi.android.dfu.DfuBaseService

/**
 * The Nordic DFU service that NordicFirmwareUpdater starts; its progress notification opens the
 * app.
 */
class PigoDfuService : DfuBaseService() {
    override fun getNotificationTarget(): Class<out Activity> = MainActivity::class.java
}
