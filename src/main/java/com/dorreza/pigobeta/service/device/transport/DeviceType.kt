package com.dorreza.pigobeta.service.device.transport

/**
 * Kind of device to work with.
 */
enum class DeviceType(val value: String) {
    USB("USB"),
    BLE("BLE"),
    MOCK("MOCK"),
    /**
     * The value here differs from the name: "Undefined".
     */
    DEFAULT("Undefined");
}
