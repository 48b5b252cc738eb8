package com.dorreza.pigobeta.ui.main_device.settings.static_rate;

/**
 * Members-injection entry point that Hilt calls to fill StaticRateDialog's injected fields.
 */
public interface StaticRateDialog_GeneratedInjector {
  void injectStaticRateDialog(StaticRateDialog staticRateDialog);
}
