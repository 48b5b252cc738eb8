/*
 * Outcome of a mode start command: a success flag and optional error text.
 */
package com.dorreza.pigobeta.service.device.transport

data class ModeResponse(
    val ok: Boolean,
    val error: String?,
)
