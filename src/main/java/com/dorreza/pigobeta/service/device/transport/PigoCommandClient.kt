/*
 * Turns typed device calls into request strings and typed results. Each public method picks a
 * CommandSpec from PigoCommands, builds the request text with AtCommandEncoder, and sends it
 * through the private execute. execute passes the request and spec to the RawCommandExecutor, then
 * runs the spec's parser on the raw success data with the spec's response prefix, while an Error
 * result passes through unparsed. Single values go through equalsArg, which stringifies them with
 * toString; a few calls use the attached-argument form or several equals arguments instead. The
 * class keeps no state beyond the executor reference.
 */
package com.dorreza.pigobeta.service.device.transport

class PigoCommandClient(private val executor: RawCommandExecutor) {

  suspend fun scanWifi() = execute(PigoCommands.WIFI_SCAN)

  suspend fun enterWifiStaTestMode() = execute(PigoCommands.WIFI_STA_TEST)

  suspend fun scanNetcastTransmitters() = execute(PigoCommands.NETCAST_LIST)

  /**
   * SSID and password go raw through the attached-argument form, unlike setWifiStaSsid and
   * setWifiStaPsk, which Base64-encode their text and use the equals form.
   */
  suspend fun connectWifi(ssid: String, password: String) =
    execute(
      PigoCommands.WIFI_CONNECT,
      AtCommandEncoder.attachedArgs(PigoCommands.WIFI_CONNECT.name, ssid, password),
    )

  suspend fun getWifiStatus() = execute(PigoCommands.WIFI_STATUS)

  suspend fun getDeviceIp() = execute(PigoCommands.DEVICE_IP)

  suspend fun getDeviceInfo() = execute(PigoCommands.DEVICE_INFO)

  suspend fun getAllSettings() = execute(PigoCommands.ALL_SETTINGS)

  suspend fun getSilentMode() = execute(PigoCommands.GET_SILENT_MODE)

  /**
   * Booleans are sent as their toString text, so true becomes "true".
   */
  suspend fun setSilentMode(enabled: Boolean) = equalsArg(PigoCommands.SET_SILENT_MODE, enabled)

  suspend fun getVolume() = execute(PigoCommands.GET_VOLUME)

  suspend fun setVolume(volume: Int) = equalsArg(PigoCommands.SET_VOLUME, volume)

  suspend fun getPimuMode() = execute(PigoCommands.GET_PIMU_MODE)

  suspend fun setPimuMode(mode: Int) = equalsArg(PigoCommands.SET_PIMU_MODE, mode)

  suspend fun getRtcmFormat() = execute(PigoCommands.GET_RTCM_FORMAT)

  suspend fun setRtcmFormat(format: RtcmFormatSetting) =
    equalsArg(PigoCommands.SET_RTCM_FORMAT, format.wireValue)

  suspend fun getStaticLlh() = execute(PigoCommands.GET_STATIC_LLH)

  /**
   * Sets all three coordinates in one request as three equals arguments, each formatted by
   * Double.toString (45.0 becomes "45.0"); the single-value setters further down send one
   * coordinate each under their own specs.
   */
  suspend fun setStaticLlh(lat: Double, lon: Double, hgt: Double) =
    execute(
      PigoCommands.SET_STATIC_LLH,
      AtCommandEncoder.equalsArgs(
        PigoCommands.SET_STATIC_LLH.name,
        lat.toString(),
        lon.toString(),
        hgt.toString(),
      ),
    )

  suspend fun getNtripHost() = execute(PigoCommands.GET_NTRIP_HOST)

  suspend fun getNtripPort() = execute(PigoCommands.GET_NTRIP_PORT)

  suspend fun getNtripMountpoint() = execute(PigoCommands.GET_NTRIP_MOUNTPOINT)

  /**
   * Uses the attached-argument form with the Boolean's text, whereas setSilentMode sends its
   * Boolean through the equals form.
   */
  suspend fun setK803Compat(enabled: Boolean) =
    execute(
      PigoCommands.SET_K803_COMPAT,
      AtCommandEncoder.attachedArgs(PigoCommands.SET_K803_COMPAT.name, enabled.toString()),
    )

  suspend fun setGnssConstellations(mask: Int) =
    equalsArg(PigoCommands.SET_GNSS_CONSTELLATIONS, mask)

  suspend fun setWifiChannel(channel: Int) = equalsArg(PigoCommands.SET_WIFI_CHANNEL, channel)

  suspend fun setWifiPower(power: Int) = equalsArg(PigoCommands.SET_WIFI_POWER, power)

  /**
   * The SSID is Base64-encoded before the equals encoding, so the device receives encoded text
   * rather than the raw name.
   */
  suspend fun setWifiStaSsid(ssid: String) =
    equalsArg(PigoCommands.SET_WIFI_STA_SSID, AtCommandEncoder.encodeBase64(ssid))

  suspend fun setWifiStaPsk(psk: String) =
    equalsArg(PigoCommands.SET_WIFI_STA_PSK, AtCommandEncoder.encodeBase64(psk))

  suspend fun setBootMode(mode: BootModeSetting) = equalsArg(PigoCommands.SET_BOOT_MODE, mode.wireValue)

  suspend fun setStaticFix(fix: String) = equalsArg(PigoCommands.SET_STATIC_FIX, fix)

  suspend fun setStaticLat(lat: Double) = equalsArg(PigoCommands.SET_STATIC_LAT, lat)

  suspend fun setStaticLon(lon: Double) = equalsArg(PigoCommands.SET_STATIC_LON, lon)

  suspend fun setStaticHgt(hgt: Double) = equalsArg(PigoCommands.SET_STATIC_HGT, hgt)

  suspend fun setStaticAntH(antH: Double) = equalsArg(PigoCommands.SET_STATIC_ANT_H, antH)

  suspend fun setSerialPortFunction(function: SerialPortFunctionSetting) =
    equalsArg(PigoCommands.SET_SERIAL_PORT_FUNCTION, function.wireValue)

  suspend fun setSerialPortInterface(interfaceMode: SerialPortInterfaceSetting) =
    equalsArg(PigoCommands.SET_SERIAL_PORT_INTERFACE, interfaceMode.wireValue)

  suspend fun setSerialPortBaud(baud: Int) = equalsArg(PigoCommands.SET_SERIAL_PORT_BAUD, baud)

  suspend fun setNmeaOutRate(rate: Int) = equalsArg(PigoCommands.SET_NMEA_OUT_RATE, rate)

  suspend fun setEvaPortFunction(function: EvaPortFunctionSetting) =
    equalsArg(PigoCommands.SET_EVA_PORT_FUNCTION, function.wireValue)

  /**
   * Enum settings send their wireValue string, not their numeric code; NEGATIVE, for example, goes
   * out as "NEGATIVE".
   */
  suspend fun setEvaPortPolarity(polarity: PortPolaritySetting) =
    equalsArg(PigoCommands.SET_EVA_PORT_POLARITY, polarity.wireValue)

  /**
   * Long values are formatted with toString, so 2500L is sent as "2500", and no range check
   * happens here.
   */
  suspend fun setEvaPortDebounceUs(debounceUs: Long) =
    equalsArg(PigoCommands.SET_EVA_PORT_DEBOUNCE, debounceUs)

  suspend fun setEvbPortFunction(function: EvbPortFunctionSetting) =
    equalsArg(PigoCommands.SET_EVB_PORT_FUNCTION, function.wireValue)

  suspend fun setEvbPortPolarity(polarity: PortPolaritySetting) =
    equalsArg(PigoCommands.SET_EVB_PORT_POLARITY, polarity.wireValue)

  suspend fun setEvbPortDebounceUs(debounceUs: Long) =
    equalsArg(PigoCommands.SET_EVB_PORT_DEBOUNCE, debounceUs)

  suspend fun setEvbPortPulsePeriodMs(periodMs: Long) =
    equalsArg(PigoCommands.SET_EVB_PORT_PULSE_PERIOD, periodMs)

  suspend fun setStaticRate(rate: Int) = equalsArg(PigoCommands.SET_STATIC_RATE, rate)

  suspend fun getStaticRate() = execute(PigoCommands.GET_STATIC_RATE)

  suspend fun setKinematicRate(rate: Int) = equalsArg(PigoCommands.SET_KINEMATIC_RATE, rate)

  suspend fun getKinematicRate() = execute(PigoCommands.GET_KINEMATIC_RATE)

  suspend fun setRtcmRate(rate: Int) = equalsArg(PigoCommands.SET_RTCM_RATE, rate)

  suspend fun getRtcmRate() = execute(PigoCommands.GET_RTCM_RATE)

  suspend fun getModeState() = execute(PigoCommands.GET_MODE)

  suspend fun startStatic() = execute(PigoCommands.START_STATIC)

  suspend fun startPimuTestMode() = execute(PigoCommands.START_PIMU_TEST)

  suspend fun startKinematic() = execute(PigoCommands.START_KINEMATIC)

  suspend fun startServer() = execute(PigoCommands.START_SERVER)

  suspend fun startNtrip() = execute(PigoCommands.START_NTRIP)

  suspend fun startNtripSta() = execute(PigoCommands.START_NTRIP_STA)

  suspend fun startNtripStaRemote() = execute(PigoCommands.START_NTRIP_STA_REMOTE)

  suspend fun startRadioTransmit() = execute(PigoCommands.START_RADIO_TRANSMIT)

  suspend fun startRadioReceive() = execute(PigoCommands.START_RADIO_RECEIVE)

  /**
   * Same spec as the no-argument overload; the id is attached to the command name instead of being
   * sent as an equals argument.
   */
  suspend fun startRadioReceive(id: String) =
    execute(
      PigoCommands.START_RADIO_RECEIVE,
      AtCommandEncoder.attachedArgs(PigoCommands.START_RADIO_RECEIVE.name, id),
    )

  suspend fun setDefaultMode() = execute(PigoCommands.SET_DEFAULT_MODE)

  /**
   * Funnels every single-value setter: value.toString() becomes the one equals argument, so Int,
   * Long, Double, Boolean and String values all take this path into execute.
   */
  private suspend fun <T> equalsArg(spec: CommandSpec<T>, value: Any): CommandResult<T> =
    execute(
      spec,
      AtCommandEncoder.equalsArgs(spec.name, value.toString()),
    )

  /**
   * request defaults to the bare command built by noArgs, evaluated only when a caller omits it.
   * The when has no else branch, so it compiles only while Success and Error cover every
   * CommandResult, and a new subtype would need a branch here. Parsing runs only on Success, with
   * raw.data and the spec's responsePrefix as the parser's two arguments.
   */
  private suspend fun <T> execute(
    spec: CommandSpec<T>,
    request: String = AtCommandEncoder.noArgs(spec.name),
  ): CommandResult<T> =
    when (val raw = executor.execute(request, spec)) {
      is CommandResult.Success -> spec.parser(raw.data, spec.responsePrefix)
      is CommandResult.Error -> raw
    }
}
