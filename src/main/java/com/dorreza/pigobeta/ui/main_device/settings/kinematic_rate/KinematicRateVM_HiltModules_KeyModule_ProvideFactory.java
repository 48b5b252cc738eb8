package com.dorreza.pigobeta.ui.main_device.settings.kinematic_rate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KinematicRateVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static KinematicRateVM_HiltModules_KeyModule_ProvideFactory create() {
    // The factory is stateless, so one lazily created instance serves all callers.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws at once if the key provider returns null, instead of passing null on.
    return Preconditions.checkNotNullFromProvides(KinematicRateVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final KinematicRateVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new KinematicRateVM_HiltModules_KeyModule_ProvideFactory();
  }
}
