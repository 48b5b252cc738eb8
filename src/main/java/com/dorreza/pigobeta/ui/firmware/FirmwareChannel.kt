/*
 * Chooses the firmware release line; BETA and RECOVERY map to their own subdirectories.
 */
package com.dorreza.pigobeta.ui.firmware

enum class FirmwareChannel {
    STABLE,
    BETA,
    RECOVERY,
}
