package com.dorreza.pigobeta.ui.main_device;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainDeviceVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MainDeviceVM_HiltModules_KeyModule_ProvideFactory create() {
    // The factory has no state, so every caller shares one instance.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if KeyModule.provide returns null, since a Provides method must not.
    return Preconditions.checkNotNullFromProvides(MainDeviceVM_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class is loaded on first use, which makes the singleton lazy and thread-safe
   * without locking.
   */
  private static final class InstanceHolder {
    private static final MainDeviceVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new MainDeviceVM_HiltModules_KeyModule_ProvideFactory();
  }
}
