/*
 * Runs BleDeviceManager against the installed ReceiverPeripheral through real GATT callbacks under
 * Robolectric. The tests cover typed commands and their parsed replies, including a
 * multi-notification reply and a device error, unsolicited lines reaching their flows, a dropped
 * link, and the data callback carried through PigoManager. connected() is the common setup, and it
 * waits for the asynchronous callback chain to finish.
 */
package com.dorreza.pigobeta.service.device.transport

import com.dorreza.pigobeta.ReceiverHarness
import com.dorreza.pigobeta.service.device.PigoManager
import com.dorreza.pigobeta.service.device.models.ConnectRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BleDeviceManagerTest : ReceiverHarness() {
    private fun connected(): BleDeviceManager {
        val manager = BleDeviceManager(app)
        runBlocking { manager.connect(ConnectRequest(DeviceType.BLE, BleDevice(receiver.device, -58))) }
        // connect only starts connectGatt and returns, so the state is still CONNECTING here.
        // CONNECTED comes after the MTU and discovery callbacks.
        assertEquals(AbstractDeviceManager.ConnectionState.CONNECTING, manager.connection.state)
        settleUntil { manager.isConnected() }
        assertEquals(AbstractDeviceManager.ConnectionState.CONNECTED, manager.connection.state)
        return manager
    }

    @Test
    fun commandsGoOutOverGattAndComeBackParsed() = runBlocking {
        val manager = connected()
        assertEquals(DeviceInfo("PiGO_LP rev2", "1.9.30", "PG000123"), (manager.getDeviceInfo() as CommandResult.Success).data)
        assertEquals("PG000123", manager.snFlow.replayCache.last())
        assertEquals(3, (manager.setVolume(3) as CommandResult.Success).data.volume)
        assertEquals(3L, receiver.model.settings.getLong("volume"))
        assertTrue(manager.startStatic() is CommandResult.Success)
        assertEquals("static", (manager.getModeState() as CommandResult.Success).data.mode)
        assertEquals("caster.local", (manager.getNtripHost() as CommandResult.Success).data)
        assertEquals(2101, (manager.getNtripPort() as CommandResult.Success).data)
        assertEquals(2, (manager.scanNetcastTransmitters() as CommandResult.Success).data.size)
        // A long reply arrives in several notifications and is joined again.
        val all = (manager.getAllSettings() as CommandResult.Success).data
        assertEquals(3, all.volume)
        assertEquals(emptyList<String>(), all.unknownSettings)

        // The receiver's next reply is an error with this code. The test checks that the same code
        // arrives in the Error result and in lastDeviceErrorFlow.
        receiver.model.failNextCommand("285474826")
        assertEquals("285474826", (manager.setSilentMode(true) as CommandResult.Error).errorCode)
        assertEquals("285474826", manager.lastDeviceErrorFlow.replayCache.last())
    }

    @Test
    fun unsolicitedLinesReachTheirFlows() {
        val manager = connected()
        receiver.send("+WFISTS:{\"ssid\":\"office\",\"connected\":true,\"ip\":\"10.0.0.9\",\"rssi\":-67}")
        receiver.send("+IMUTST:{\"roll_rad\":0.1,\"pitch_rad\":0.2,\"yaw_rad\":0.3}")
        receiver.send("+PALERT:{\"err\":9}")
        receiver.send("+UPDSTS:{\"step\":\"flash\",\"pct\":40,\"ok\":true}")
        // Waits only for the last line sent. The asserts below take it that the earlier lines were
        // handled first, in the order they were sent.
        settleUntil { manager.firmwareUpdateFlow.replayCache.lastOrNull() is com.dorreza.pigobeta.service.device.firmware.FirmwareUpdateState.DeviceProgress }
        assertEquals("office", manager.wifiStatusFlow.replayCache.last().ssid)
        assertEquals(PimuAttitude(0.1, 0.2, 0.3), manager.pimuAttitudeFlow.replayCache.last())
        assertEquals(9L, manager.satsFlow.replayCache.last().persistentError)
        // The pct of 40 in the line above arrives as the fraction 0.4f.
        assertEquals(com.dorreza.pigobeta.service.device.firmware.FirmwareUpdateState.DeviceProgress("flash", 0.4f, true),
            manager.firmwareUpdateFlow.replayCache.last())
    }

    @Test
    fun aDroppedLinkEndsInDisconnectedAndFailsWhatWasPending() {
        val manager = connected()
        receiver.dropLink()
        settleUntil { manager.connection.state == AbstractDeviceManager.ConnectionState.DISCONNECTED }
        assertTrue(!manager.isConnected())
        // After the drop, a command comes back as an Error result; it does not hang or throw.
        assertTrue(runBlocking { manager.getAllSettings() } is CommandResult.Error)
    }

    @Test
    fun theDataCallbackSetBeforeASwitchToBleReachesTheNewManager() {
        val pigoManager = PigoManager(app)
        val received = StringBuffer()
        // The callback is set before setMode switches to BLE. Receiving the +PALERT line then
        // shows that the new manager's raw data reaches it.
        pigoManager.onData = { received.append(String(it)) }
        pigoManager.setMode(DeviceType.BLE)
        runBlocking { pigoManager.connect(BleDevice(receiver.device, -58)) }
        settleUntil { pigoManager.isConnected() }
        receiver.send("+PALERT:{\"err\":9}")
        settleUntil { "+PALERT" in received }
    }
}
