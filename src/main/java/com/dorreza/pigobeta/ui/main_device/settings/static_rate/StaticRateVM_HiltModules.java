package com.dorreza.pigobeta.ui.main_device.settings.static_rate;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class StaticRateVM_HiltModules {
  private StaticRateVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key string must match KeyModule.provide exactly. Otherwise the ViewModel lookup fails.
     */
    @Binds
    @IntoMap
    @StringKey("com.dorreza.pigobeta.ui.main_device.settings.static_rate.StaticRateVM")
    public abstract ViewModel binds(StaticRateVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Registers StaticRateVM's key in the set of ViewModels that Hilt may create.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.dorreza.pigobeta.ui.main_device.settings.static_rate.StaticRateVM";
    }
  }
}
