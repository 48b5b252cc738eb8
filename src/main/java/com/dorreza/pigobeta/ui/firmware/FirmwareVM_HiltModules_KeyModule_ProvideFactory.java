package com.dorreza.pigobeta.ui.firmware;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Holds no state and shares one instance. The null check enforces the provide method's non-null
 * contract.
 */
public final class FirmwareVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static FirmwareVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(FirmwareVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final FirmwareVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new FirmwareVM_HiltModules_KeyModule_ProvideFactory();
  }
}
