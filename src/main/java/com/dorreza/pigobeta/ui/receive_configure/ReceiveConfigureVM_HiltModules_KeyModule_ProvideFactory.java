package com.dorreza.pigobeta.ui.receive_configure;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReceiveConfigureVM_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ReceiveConfigureVM_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails right away if provide() returns null, since a provides method must not yield null.
    return Preconditions.checkNotNullFromProvides(ReceiveConfigureVM_HiltModules.KeyModule.provide());
  }

  /**
   * Holder class delays creating the single shared factory until create() is first called.
   */
  private static final class InstanceHolder {
    private static final ReceiveConfigureVM_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReceiveConfigureVM_HiltModules_KeyModule_ProvideFactory();
  }
}
