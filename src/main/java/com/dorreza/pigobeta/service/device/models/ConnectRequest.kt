/*
 * Pairs a transport type with the device to connect; the device reference is reassignable.
 */
package com.dorreza.pigobeta.service.device.models

import com.dorreza.pigobeta.service.device.transport.AbstractDevice
import com.dorreza.pigobeta.service.device.transport.DeviceType

data class ConnectRequest(
    val deviceType: DeviceType,
    var device: AbstractDevice
)
