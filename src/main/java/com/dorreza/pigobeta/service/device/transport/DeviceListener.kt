package com.dorreza.pigobeta.service.device.transport

/**
 * Callbacks for raw bytes received and errors during a run.
 */
interface DeviceListener {

    /**
     * Device reported some data received.
     */
    fun onNewData(data: ByteArray)

    /**
     * Error occurred in device.
     */
    fun onRunError(e: Exception)
}
