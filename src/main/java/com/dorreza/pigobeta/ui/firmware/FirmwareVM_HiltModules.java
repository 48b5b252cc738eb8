package com.dorreza.pigobeta.ui.firmware;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class FirmwareVM_HiltModules {
  private FirmwareVM_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This map key must match the string KeyModule contributes exactly, or the ViewModel cannot be
     * found by name.
     */
    @Binds
    @IntoMap
    @StringKey("com.dorreza.pigobeta.ui.firmware.FirmwareVM")
    public abstract ViewModel binds(FirmwareVM vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds FirmwareVM's class name to the set of known ViewModel keys.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.dorreza.pigobeta.ui.firmware.FirmwareVM";
    }
  }
}
