/*
 * Suspending contract that runs a raw request string under a spec and yields a string
 * CommandResult.
 */
package com.dorreza.pigobeta.service.device.transport

interface RawCommandExecutor {
    suspend fun execute(request: String, spec: CommandSpec<*>): CommandResult<String>
}
