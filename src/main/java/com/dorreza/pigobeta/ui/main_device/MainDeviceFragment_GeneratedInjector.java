package com.dorreza.pigobeta.ui.main_device;

/**
 * Members-injection entry point that Hilt calls to fill MainDeviceFragment's injected fields.
 */
public interface MainDeviceFragment_GeneratedInjector {
  void injectMainDeviceFragment(MainDeviceFragment mainDeviceFragment);
}
