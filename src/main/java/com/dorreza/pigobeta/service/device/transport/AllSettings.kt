/*
 * Holds a set of device settings in which any field may be absent, and folds partial updates into
 * a fuller set. AllSettings is an immutable snapshot in which every value defaults to null or an
 * empty list, so one instance can carry either a full set or just the few fields being changed.
 * mergePatch takes such a partial instance and returns a new snapshot, leaving both inputs
 * unchanged. Repeated merges build state step by step, with later patches overriding earlier ones
 * field by field.
 */
package com.dorreza.pigobeta.service.device.transport

/**
 * A null field means no value is held for it. Because every parameter has a default, callers name
 * only the fields they set. unknownSettings keeps plain strings beside the typed fields.
 */
data class AllSettings(
    val k803Compat: Boolean? = null, val silent: Boolean? = null,
    val volume: Int? = null, val pppMode: Int? = null, val ntripMode: Int? = null,
    val wifiStaSsid: String? = null, val wifiStaPsk: String? = null,
    
    // RTCM
    val rtcmVersion: Int? = null, val rtcmRate: Int? = null,
    
    // Static
    val staticLat: Double? = null, val staticLon: Double? = null, val staticHgt: Double? = null,
    val staticAntH: Double? = null, val mastLengthM: Double? = null, val staticFix: String? = null,
    
    // Rates
    val staticRate: Int? = null, val kinematicRate: Int? = null, val nmeaOutRate: Int? = null,
    
    // Other
    val imuMode: Int? = null, val enableConstellations: Int? = null,
    val wifiChannel: Int? = null, val wifiPower: Int? = null,
    
    // Boot, serial and event ports
    val bootMode: Int? = null,
    val serialPortFunction: Int? = null, val serialPortInterface: Int? = null, val serialPortBaud: Int? = null,
    val evaPortFunction: Int? = null, val evaPortPolarity: Int? = null, val evaPortDebounceUs: Long? = null,
    val evbPortFunction: Int? = null, val evbPortPolarity: Int? = null, val evbPortDebounceUs: Long? = null,
    val evbPortPulsePeriodMs: Long? = null,
    
    // Storage
    val storageVersion: Int? = null,
    
    // Unknown settings
    val unknownSettings: List<String> = emptyList()
)

/**
 * Each typed field takes the patch value when it is non-null and otherwise keeps the receiver's,
 * so a patch can never reset a field to null. For example, a base of volume=5, silent=true merged
 * with a patch holding only volume=7 gives volume=7, silent=true. unknownSettings is replaced as a
 * whole list, never appended to, and only when the patch list is non-empty. An empty patch list
 * keeps the old one, so a merge cannot clear that list.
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
