package com.dorreza.pigobeta.service.device.transport

/**
 * Declarative contract for one device command.
 *
 * [responsePrefix] is the leading token that identifies the reply.
 * [timeoutMs] is the default reply wait.
 * [parser] turns the matching reply text into a [CommandResult] directly.
 */
data class CommandSpec<T>(
    val name: String,
    val responseShape: ResponseShape,
    val timeoutMs: Long = DEFAULT_COMMAND_TIMEOUT_MS,
    val parser: (prefix: String, response: String) -> CommandResult<T>
) {
    /**
     * Derived from name: name "VER" expects the reply to start with "+VER".
     */
    val responsePrefix: String = "+$name"
}
