/*
 * Factories for three SharedFlow setups that differ only in replay and buffer size.
 */
package com.dorreza.pigobeta.service.common

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Late collectors miss past events, and tryEmit never fails because it overwrites the oldest
 * buffered event.
 */
fun <T> createEventFlow() : MutableSharedFlow<T> {
    return MutableSharedFlow(
        replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
}

fun <T> createEvent1Flow() : MutableSharedFlow<T> {
    return MutableSharedFlow(
        replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
}

/**
 * New collectors get only the latest value, like a state holder with no initial value.
 */
fun <T> createStateFlow() : MutableSharedFlow<T> {
    return MutableSharedFlow(
        replay = 1, extraBufferCapacity = 0, onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
}
