package com.dorreza.pigobeta.service.device.transport

/**
 * Result of command execution.
 */
sealed class CommandResult<out T> {
    /**
     * Command executed successfully with data.
     */
    data class Success<T>(val data: T) : CommandResult<T>()

    /**
     * Command failed with an error message.
     */
    data class Error(
        val message: String,
        val errorCode: String? = null
    ) : CommandResult<Nothing>()
}
