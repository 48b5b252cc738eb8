package com.dorreza.pigobeta.ui.main_device.settings.rtcm_rate;

/**
 * Members-injection entry point that Hilt calls to fill RtcmRateDialog's injected fields.
 */
public interface RtcmRateDialog_GeneratedInjector {
  void injectRtcmRateDialog(RtcmRateDialog rtcmRateDialog);
}
