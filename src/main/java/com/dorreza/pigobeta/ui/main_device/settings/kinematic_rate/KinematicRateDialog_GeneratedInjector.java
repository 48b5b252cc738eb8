package com.dorreza.pigobeta.ui.main_device.settings.kinematic_rate;

/**
 * Members-injection entry point that Hilt calls to fill KinematicRateDialog's injected fields.
 */
public interface KinematicRateDialog_GeneratedInjector {
  void injectKinematicRateDialog(KinematicRateDialog kinematicRateDialog);
}
