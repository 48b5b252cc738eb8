package com.dorreza.pigobeta.ui.firmware;

/**
 * Entry point through which FirmwareFragment receives its injected members.
 */
public interface FirmwareFragment_GeneratedInjector {
  void injectFirmwareFragment(FirmwareFragment firmwareFragment);
}
