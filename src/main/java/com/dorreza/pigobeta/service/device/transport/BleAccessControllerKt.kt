/*
 * Top-level constant giving text for BLE reserved during firmware updates.
 */
@file:JvmName("BleAccessControllerKt")

package com.dorreza.pigobeta.service.device.transport

const val BLE_RESERVED_FOR_FIRMWARE_MESSAGE = "BLE is reserved for firmware update"
