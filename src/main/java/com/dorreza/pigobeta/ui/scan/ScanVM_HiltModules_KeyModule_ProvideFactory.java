package com.dorreza.pigobeta.ui.scan;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScanVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ScanVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null from provide() fails here instead of entering the set.
    return Preconditions.checkNotNullFromProvides(ScanVM_HiltModules.KeyModule.provide());
  }

  /**
   * Created lazily; one instance is shared by every create() call.
   */
  private static final class InstanceHolder {
    private static final ScanVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new ScanVM_HiltModules_KeyModule_ProvideFactory();
  }
}
