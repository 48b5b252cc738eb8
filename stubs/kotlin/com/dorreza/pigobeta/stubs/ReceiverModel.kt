// Stand-in for the BLE GNSS receiver (not the real device): its command side. It keeps the
// receiver's settings and mode as state and answers each AT command in the reply shapes that the
// app's parsers read. ReceiverPeripheral carries its replies over GATT.
package com.dorreza.pigobeta.stubs

import org.json.JSONArray
import org.json.JSONObject
import java.util.Base64

class ReceiverModel(
    var hardware: String = "PiGO_LP rev2",
    var software: String = "1.9.30",
    var serial: String = "PG000123",
) {
    /** Every ALLSET key, with a receiver's plain factory values. */
    val settings = JSONObject()
        .put("k803_compat", false).put("silent", false).put("volume", 62)
        .put("ppp_mode", 0).put("ntrip_mode", 0)
        .put("wifi_sta_ssid", base64("field-net")).put("wifi_sta_psk", base64("secret123"))
        .put("rtcm_version", "MSM4").put("rtcm_rate", 1)
        .put("static_lat", 55.7512).put("static_lon", 37.6184).put("static_hgt", 151.2)
        .put("static_ant_h", 1.8).put("mast_length_m", 2.0).put("static_fix", "fix")
        .put("static_rate", 1).put("kinematic_rate", 5).put("nmea_out_rate", 1)
        .put("imu_mode", 0).put("enable_constellations", 255)
        .put("wifi_channel", 6).put("wifi_power", 48)
        .put("boot_mode", "DEFAULT").put("serial_port_function", "NMEA_OUT")
        .put("serial_port_interface", "RS232").put("serial_port_baud", 115200)
        .put("eva_port_function", "EVENT_IN").put("eva_port_polarity", "POSITIVE")
        .put("eva_port_debounce_us", 1000).put("evb_port_function", "TRIGGER_OUT")
        .put("evb_port_polarity", "NEGATIVE").put("evb_port_debounce_us", 500)
        .put("evb_port_pulse_period_ms", 1000).put("storage_version", 3)
        .put("ntrip_host", base64("caster.local")).put("ntrip_port", 2101)
        .put("ntrip_password", base64("")).put("ntrip_mountpoint", base64("PIGO01"))

    @Volatile var mode = "default"
    /** MAC given to the last radio-receive start, if any. */
    var receiveFrom: String? = null
    var wifiConnectedTo: String? = null
    var updateRequested = false
    /** Each command the app sent, as text. */
    val commands = mutableListOf<String>()
    private var failNext: String? = null
    private var tick = 0

    /** The next command is answered with "+<NAME> ERROR:<code>". */
    fun failNextCommand(code: String) {
        failNext = code
    }

    /** The reply line for one command, or null when the receiver stays silent. */
    @Synchronized
    fun handle(request: String): String? {
        commands += request
        val name = request.removePrefix("AT+").takeWhile { it.isLetterOrDigit() }
        val args = Regex("\u0002(.*?)\u0003").findAll(request).map { it.groupValues[1] }.toList()
        if (name == "SNDTUN") return null
        if (name == "UPDSTR") {
            updateRequested = true
            return null
        }
        failNext?.let { code ->
            failNext = null
            return "+$name ERROR:<$code>"
        }
        SETTERS[name]?.let { keys ->
            if (args.size != keys.size) return "+$name ERROR:<2>"
            keys.zip(args).forEach { (key, value) -> settings.put(key, typed(key, value)) }
            return ok(name, subset(keys))
        }
        GETTERS[name]?.let { keys -> return ok(name, subset(keys)) }
        START_MODES[name]?.let { newMode ->
            mode = newMode
            if (name == "NTPSTL") receiveFrom = args.firstOrNull()
            return "+$name OK"
        }
        return when (name) {
            "ALLSET" -> ok(name, settings)
            "SYSGIN" -> ok(name, JSONObject().put("hw", hardware).put("sw", software).put("sn", serial))
            "MODGET" -> ok(name, JSONObject().put("mode", mode))
            "ENTDEF" -> { mode = "default"; "+ENTDEF OK" }
            "WFITST" -> { mode = "wifi_sta_test"; ok(name, JSONObject().put("mode", mode)) }
            "WFISCN" -> "+WFISCN OK " + JSONArray()
                .put(JSONObject().put("SSID", "field-net").put("RSSI", -48))
                .put(JSONObject().put("SSID", "office").put("RSSI", -71))
            "WFICST" -> ok(name, wifiStatus())
            "WFICON" -> {
                // Any name given becomes the connected network at once, with no check of the
                // password or of the networks in range, as a real join would need.
                wifiConnectedTo = args.firstOrNull()
                ok(name, wifiStatus())
            }
            "NTPLST" -> ok(name, JSONObject().put("transmitters", JSONArray()
                .put(JSONObject().put("name", "PiGO base 1").put("rssi", -60).put("mac", "AA:BB:CC:00:00:01"))
                .put(JSONObject().put("name", "PiGO base 2").put("rssi", -77).put("mac", "AA:BB:CC:00:00:02"))))
            "NETGIP" -> "+NETGIP ${if (wifiConnectedTo != null) "10.0.0.23" else "0.0.0.0"}"
            else -> "+$name ERROR:<1>"
        }
    }

    /**
     * A connected link always reports the same IP and RSSI here, and a real link's values would
     * vary.
     */
    fun wifiStatus(): JSONObject = JSONObject()
        .put("ssid", wifiConnectedTo ?: "")
        .put("connected", wifiConnectedTo != null)
        .put("ip", if (wifiConnectedTo != null) "10.0.0.23" else "0.0.0.0")
        .put("rssi", if (wifiConnectedTo != null) -52 else 0)

    /** The URC that the running mode sends now and then, or null in the default mode. */
    @Synchronized
    fun statusUrc(): String? {
        tick++
        if (mode == "imu_test") {
            // The attitude is a made-up sine and cosine path driven by the tick counter, not
            // readings from a moving IMU.
            val t = tick / 10.0
            return "+IMUTST:" + JSONObject()
                .put("roll_rad", 0.3 * Math.sin(t)).put("pitch_rad", 0.2 * Math.cos(t)).put("yaw_rad", t % 6.28)
        }
        val prefix = STATUS_PREFIXES[mode] ?: return null
        // Satellite count, solution and time cycle with the tick counter here, not with a real
        // fix.
        val status = JSONObject().put("sats", "${10 + tick % 5}").put("sol", if (tick % 2 == 0) 0x32 else 0x22)
            .put("time", "20261216%06d".format(120000 + tick % 60))
        when (mode) {
            "static", "kinematic" -> status.put("fn", "log_0001.bin").put("fs", 4096L * tick)
            "file_server" -> status.put("clients", 1).put("ip", "10.0.0.23")
            else -> status.put("clients", 1).put("tx_bps", 9600L + tick).put("rx_bps", 120L)
                .put("rssi", -60)
        }
        return "$prefix:$status"
    }

    private fun ok(name: String, json: JSONObject) = "+$name OK $json"

    private fun subset(keys: List<String>) = JSONObject().also { out ->
        keys.forEach { out.put(it, settings.get(it)) }
    }

    private fun typed(key: String, value: String): Any = when (settings.opt(key)) {
        is Boolean -> value.toBoolean()
        is Int, is Long -> value.toLong()
        is Double -> value.toDouble()
        else -> value
    }

    companion object {
        fun base64(text: String): String = Base64.getEncoder().encodeToString(text.toByteArray())

        private val SETTERS = mapOf(
            "SLTMDS" to listOf("silent"), "VOLSET" to listOf("volume"), "IMUMDS" to listOf("imu_mode"),
            "RTCMVS" to listOf("rtcm_version"), "COMPAS" to listOf("k803_compat"),
            "STCLHS" to listOf("static_lat", "static_lon", "static_hgt"),
            "GNSCON" to listOf("enable_constellations"), "WFICHN" to listOf("wifi_channel"),
            "WFIPWR" to listOf("wifi_power"), "WFISSS" to listOf("wifi_sta_ssid"),
            "WFISSK" to listOf("wifi_sta_psk"), "BTMSTM" to listOf("boot_mode"),
            "STCFXS" to listOf("static_fix"), "STCLAS" to listOf("static_lat"),
            "STCLNS" to listOf("static_lon"), "STCHGS" to listOf("static_hgt"),
            "STCANS" to listOf("static_ant_h"), "SPFSTF" to listOf("serial_port_function"),
            "SPFSTI" to listOf("serial_port_interface"), "SPFSBD" to listOf("serial_port_baud"),
            "NMERAS" to listOf("nmea_out_rate"), "EVASTF" to listOf("eva_port_function"),
            "EVASTP" to listOf("eva_port_polarity"), "EVASTD" to listOf("eva_port_debounce_us"),
            "EVBSTF" to listOf("evb_port_function"), "EVBSTP" to listOf("evb_port_polarity"),
            "EVBSTD" to listOf("evb_port_debounce_us"), "EVBSPP" to listOf("evb_port_pulse_period_ms"),
            "STCRAS" to listOf("static_rate"), "KINRAS" to listOf("kinematic_rate"),
            "RTCMMT" to listOf("rtcm_rate"),
        )
        private val GETTERS = mapOf(
            "SLTMOD" to listOf("silent"), "VOLGET" to listOf("volume"), "IMUMOD" to listOf("imu_mode"),
            "RTCMVR" to listOf("rtcm_version"), "STCLLH" to listOf("static_lat", "static_lon", "static_hgt"),
            "STCRAT" to listOf("static_rate"), "KINRAT" to listOf("kinematic_rate"),
            "RTCMMR" to listOf("rtcm_rate"), "NTRHST" to listOf("ntrip_host"),
            "NTRPRT" to listOf("ntrip_port"), "NTRMPT" to listOf("ntrip_mountpoint"),
        )
        private val START_MODES = mapOf(
            "STATRC" to "static", "KINRCS" to "kinematic", "FILSRT" to "file_server",
            "NTRPAP" to "ntrip_ap", "NTRPST" to "ntrip_sta", "NTRPSR" to "ntrip_sta_remote",
            "NTPAPL" to "ntrip_ap_lr", "NTPSTL" to "ntrip_sta_lr", "IMUTST" to "imu_test",
        )
        private val STATUS_PREFIXES = mapOf(
            "static" to "+SRSTTS", "kinematic" to "+KRSTTS", "file_server" to "+USTATS",
            "ntrip_ap" to "+NTPSTS", "ntrip_sta" to "+NSTSTS", "ntrip_sta_remote" to "+NSRSTS",
            "ntrip_ap_lr" to "+NALSTS", "ntrip_sta_lr" to "+NSLSTS",
        )
    }
}
