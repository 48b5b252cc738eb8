/*
 * Coroutine body run after GATT service discovery. It looks up the manager's service and stores
 * the notify and command characteristics on the manager. If a notify characteristic exists, it
 * enables notifications locally and by writing ENABLE_NOTIFICATION_VALUE to that characteristic's
 * descriptor. Write failures go to onRunError, and onConnected still runs when the service or a
 * characteristic is missing.
 */
package com.dorreza.pigobeta.service.device.transport

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothStatusCodes
import android.os.Build

import kotlinx.coroutines.CoroutineScope

internal class ServicesDiscoveredBlock(
    private val gatt: BluetoothGatt?,
    private val manager: BleDeviceManager,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val service = gatt?.getService(manager.SERVICE_UUID)
        manager.notifyCharacteristic = service?.getCharacteristic(BleDeviceManager.NOTIFY_CHARACTERISTIC_UUID)
        manager.commandCharacteristic = service?.getCharacteristic(BleDeviceManager.COMMAND_CHARACTERISTIC_UUID)
        val notify = manager.notifyCharacteristic
        if (notify != null) {
            // Without this, Android does not hand the notifications to the GATT callback.
            gatt?.setCharacteristicNotification(notify, true)
            // Enable notifications through the descriptor of the notify characteristic
            val descriptor = notify.getDescriptor(BleDeviceManager.NOTIFY_DESCRIPTOR_UUID)
            if (descriptor != null) {
                // From API 33, writeDescriptor takes the value and returns a status code. Older
                // levels set the value on the descriptor first and get a Boolean back.
                if (Build.VERSION.SDK_INT >= 33) {
                    val statusWD = gatt?.writeDescriptor(
                        descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    )
                    if (statusWD != BluetoothStatusCodes.SUCCESS) {
                        manager.onRunError(Exception("Error write descriptor $statusWD"))
                    }
                } else {
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    val statusWD = gatt?.writeDescriptor(descriptor)
                    if (statusWD != true) {
                        manager.onRunError(Exception("Error write descriptor"))
                    }
                }
            }
        }
        manager.onConnected()
    }
}
