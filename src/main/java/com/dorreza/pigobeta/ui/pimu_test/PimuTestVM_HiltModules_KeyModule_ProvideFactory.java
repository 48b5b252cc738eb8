package com.dorreza.pigobeta.ui.pimu_test;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PimuTestVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PimuTestVM_HiltModules_KeyModule_ProvideFactory create() {
    // The factory is stateless, so one lazily created instance serves every caller.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws immediately if the key provider returns null, rather than passing null on.
    return Preconditions.checkNotNullFromProvides(PimuTestVM_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final PimuTestVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new PimuTestVM_HiltModules_KeyModule_ProvideFactory();
  }
}
