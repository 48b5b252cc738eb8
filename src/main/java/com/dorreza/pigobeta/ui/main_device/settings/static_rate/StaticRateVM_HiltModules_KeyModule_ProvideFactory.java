package com.dorreza.pigobeta.ui.main_device.settings.static_rate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StaticRateVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static StaticRateVM_HiltModules_KeyModule_ProvideFactory create() {
    // The factory is stateless, so one shared lazily created instance is enough.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws immediately if the key provider returns null, which a Provides method may not do.
    return Preconditions.checkNotNullFromProvides(StaticRateVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final StaticRateVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new StaticRateVM_HiltModules_KeyModule_ProvideFactory();
  }
}
