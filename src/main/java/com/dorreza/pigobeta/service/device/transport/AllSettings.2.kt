package com.dorreza.pigobeta.service.device.transport

/**
 * Fields left null in the patch keep their current value, so a patch can set a field but can never
 * clear it back to null.
 */
fun AllSettings.mergePatch(patch: AllSettings): AllSettings =
    copy(
        k803Compat = patch.k803Compat ?: k803Compat,
        silent = patch.silent ?: silent,
        volume = patch.volume ?: volume,
        pppMode = patch.pppMode ?: pppMode,
        ntripMode = patch.ntripMode ?: ntripMode,
        wifiStaSsid = patch.wifiStaSsid ?: wifiStaSsid,
        wifiStaPsk = patch.wifiStaPsk ?: wifiStaPsk,
        rtcmVersion = patch.rtcmVersion ?: rtcmVersion,
        rtcmRate = patch.rtcmRate ?: rtcmRate,
        staticLat = patch.staticLat ?: staticLat,
        staticLon = patch.staticLon ?: staticLon,
        staticHgt = patch.staticHgt ?: staticHgt,
        staticAntH = patch.staticAntH ?: staticAntH,
        mastLengthM = patch.mastLengthM ?: mastLengthM,
        staticFix = patch.staticFix ?: staticFix,
        staticRate = patch.staticRate ?: staticRate,
        kinematicRate = patch.kinematicRate ?: kinematicRate,
        nmeaOutRate = patch.nmeaOutRate ?: nmeaOutRate,
        imuMode = patch.imuMode ?: imuMode,
        enableConstellations = patch.enableConstellations ?: enableConstellations,
        wifiChannel = patch.wifiChannel ?: wifiChannel,
        wifiPower = patch.wifiPower ?: wifiPower,
        bootMode = patch.bootMode ?: bootMode,
        serialPortFunction = patch.serialPortFunction ?: serialPortFunction,
        serialPortInterface = patch.serialPortInterface ?: serialPortInterface,
        serialPortBaud = patch.serialPortBaud ?: serialPortBaud,
        evaPortFunction = patch.evaPortFunction ?: evaPortFunction,
        evaPortPolarity = patch.evaPortPolarity ?: evaPortPolarity,
        evaPortDebounceUs = patch.evaPortDebounceUs ?: evaPortDebounceUs,
        evbPortFunction = patch.evbPortFunction ?: evbPortFunction,
        evbPortPolarity = patch.evbPortPolarity ?: evbPortPolarity,
        evbPortDebounceUs = patch.evbPortDebounceUs ?: evbPortDebounceUs,
        evbPortPulsePeriodMs = patch.evbPortPulsePeriodMs ?: evbPortPulsePeriodMs,
        storageVersion = patch.storageVersion ?: storageVersion,
        unknownSettings = patch.unknownSettings.takeIf { it.isNotEmpty() } ?: unknownSettings,
    )
