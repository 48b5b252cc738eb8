/*
 * Describes one device as a VDDevice: fixed serial number, connection state and transport, plus a
 * firmware version string and a ppp flag.
 */
package com.dorreza.pigobeta.service.device.models

import com.dorreza.pigobeta.service.device.models.devices.VDDevice
import com.dorreza.pigobeta.service.device.transport.AbstractDeviceManager
import com.dorreza.pigobeta.service.device.transport.DeviceType

class PigoDevice(
    override val serialNumber: String,
    override val connection: AbstractDeviceManager.ConnectionState,
    override val transport: DeviceType,
    val fwVersion: String,
    val ppp: Boolean
) : VDDevice() {

}
