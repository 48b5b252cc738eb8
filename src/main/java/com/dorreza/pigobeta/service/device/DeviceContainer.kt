package com.dorreza.pigobeta.service.device

import android.app.Application
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DeviceContainer @Inject constructor(application: Application){
    var pigoManager = PigoManager(application)
        set(newPigoManager) {
            // The old manager is stopped and its relays cancelled before the swap; a failure is
            // only printed and never blocks replacement.
            try {
                pigoManager.stopScan()
                pigoManager.disconnect()
                pigoManager.flowJob?.cancel()
            }catch (e: Exception){
                e.printStackTrace()
            }
            field = newPigoManager
        }
}
