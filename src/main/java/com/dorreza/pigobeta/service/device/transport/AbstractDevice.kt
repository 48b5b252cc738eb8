/*
 * Gives device objects a shared type and a display label.
 */
package com.dorreza.pigobeta.service.device.transport

interface AbstractDevice {

}

fun AbstractDevice.getName(): String {
    // Only BleDevice gets a label: its name, two spaces, then rssi.
    return if (this is BleDevice) {
        this.bluetoothDevice?.name + "  " + this.rssi
    } else {
        ""
    }
}
