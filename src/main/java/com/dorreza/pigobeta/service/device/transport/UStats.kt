/*
 * Immutable status record; every field has a default, so it can be built from any subset of
 * values.
 */
package com.dorreza.pigobeta.service.device.transport

/**
 * fs cannot be null and defaults to 0, so hasFileSize records separately whether a size was set.
 */
data class UStats(
    val prefix: String = "+USTATS",
    val sats: String = "",
    val sol: Int = 0,
    val ltm: String = "",
    val time: String = "",
    val tmc: Long? = null,
    val ts: Int? = null,
    val fs: Long = 0,
    val hasFileSize: Boolean = false,
    val fileName: String? = null,
    val clients: Int? = null,
    val txBps: Long? = null,
    val rxBps: Long? = null,
    val ip: String? = null,
    val rssi: Int? = null,
    val hasRssi: Boolean = false,
    val persistentError: Long? = null
)
