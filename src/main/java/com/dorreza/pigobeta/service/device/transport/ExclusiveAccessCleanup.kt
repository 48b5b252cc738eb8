/*
 * Counts of queued writes and pending commands, both defaulting to zero.
 */
package com.dorreza.pigobeta.service.device.transport

data class ExclusiveAccessCleanup(
    val queuedWrites: Int = 0,
    val pendingCommands: Int = 0
)
