/*
 * Immutable triple of step, pct and an ok flag that may be null; no field has a default.
 */
package com.dorreza.pigobeta.service.device.transport

data class UpdateStatusUrc(
    val step: String,
    val pct: Int,
    val ok: Boolean?
)
