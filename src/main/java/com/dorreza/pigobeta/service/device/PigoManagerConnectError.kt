/*
 * Emits the exception message on errorFlow; a null exception emits null.
 */
package com.dorreza.pigobeta.service.device

internal fun PigoManager.reportConnectError(exception: Exception?) {
    errorFlow.tryEmit(exception?.message)
}
