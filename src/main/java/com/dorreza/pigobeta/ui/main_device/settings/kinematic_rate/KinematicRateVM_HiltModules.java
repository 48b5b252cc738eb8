package com.dorreza.pigobeta.ui.main_device.settings.kinematic_rate;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class KinematicRateVM_HiltModules {
  private KinematicRateVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key string must match KeyModule.provide exactly. Hilt resolves the ViewModel through
     * this map entry.
     */
    @Binds
    @IntoMap
    @StringKey("com.dorreza.pigobeta.ui.main_device.settings.kinematic_rate.KinematicRateVM")
    public abstract ViewModel binds(KinematicRateVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Registers KinematicRateVM's key in the set of ViewModels that Hilt may create.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.dorreza.pigobeta.ui.main_device.settings.kinematic_rate.KinematicRateVM";
    }
  }
}
