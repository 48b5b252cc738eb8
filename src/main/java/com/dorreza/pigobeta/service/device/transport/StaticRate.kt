/*
 * Value-compared data class that wraps one integer field named static_rate.
 */
package com.dorreza.pigobeta.service.device.transport

data class StaticRate(
    val static_rate: Int
)
