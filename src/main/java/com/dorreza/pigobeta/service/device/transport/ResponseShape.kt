/*
 * Names four possible response shapes and attaches no behavior to them here.
 */
package com.dorreza.pigobeta.service.device.transport

enum class ResponseShape {
    JSON_OBJECT,
    JSON_ARRAY,
    EXACT_OK_OR_JSON_OBJECT,
    IP_OR_JSON_OBJECT,
}
