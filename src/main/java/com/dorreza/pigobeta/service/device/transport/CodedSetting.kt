package com.dorreza.pigobeta.service.device.transport

/**
 * Setting identified by a numeric code.
 */
interface CodedSetting {
    /** Numeric code of the setting. */
    val code: Int
}
