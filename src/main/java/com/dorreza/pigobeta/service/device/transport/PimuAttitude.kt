/*
 * Holds roll, pitch and yaw as one immutable value with structural equality.
 */
package com.dorreza.pigobeta.service.device.transport

data class PimuAttitude(
  val roll: Double,
  val pitch: Double,
  val yaw: Double,
)
