package com.dorreza.pigobeta.ui.firmware

object FirmwareTargets {
    /**
     * trimEnd stops a trailing slash from doubling when paths are appended. The system property
     * pigo.firmware.base_url points runs and tests at another catalogue.
     */
    private val firmwareBaseUrl = (System.getProperty("pigo.firmware.base_url") ?: "https://updates.example").trimEnd('/')
    val PIGO_LP = FirmwareTarget(
        id = "pigo_lp",
        hardwareKey = "PiGO_LP",
        updatesUrl = "$firmwareBaseUrl/pigo/updates.json",
    )
    /**
     * Its update path uses "pigowing", not the id.
     */
    val PIWING = FirmwareTarget(
        id = "piwing",
        hardwareKey = "PiWing",
        updatesUrl = "$firmwareBaseUrl/pigowing/updates.json",
    )
    val PREPIPA = FirmwareTarget(
        id = "prepipa",
        hardwareKey = "prePiPA",
        updatesUrl = "$firmwareBaseUrl/prepipa/updates.json",
    )
}
