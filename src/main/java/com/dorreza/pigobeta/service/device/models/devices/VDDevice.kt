/*
 * Declares the fields each device model must expose, leaving subclasses to supply serial number,
 * connection state and transport type.
 */
package com.dorreza.pigobeta.service.device.models.devices

import com.dorreza.pigobeta.service.device.transport.AbstractDeviceManager
import com.dorreza.pigobeta.service.device.transport.DeviceType

abstract class VDDevice {
    abstract val serialNumber: String
    abstract val connection: AbstractDeviceManager.ConnectionState
    abstract val transport: DeviceType
}
