/*
 * Pairs a possibly null BluetoothDevice with its signal strength as an AbstractDevice.
 */
package com.dorreza.pigobeta.service.device.transport

import android.bluetooth.BluetoothDevice

data class BleDevice(val bluetoothDevice: BluetoothDevice?, val rssi: Int): AbstractDevice
