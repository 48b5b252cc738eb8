package com.dorreza.pigobeta.ui.main_device;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MainDeviceVM_HiltModules {
  private MainDeviceVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key must equal the string returned by KeyModule.provide. Otherwise Hilt cannot pair
     * this ViewModel with its registered key.
     */
    @Binds
    @IntoMap
    @StringKey("com.dorreza.pigobeta.ui.main_device.MainDeviceVM")
    public abstract ViewModel binds(MainDeviceVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds MainDeviceVM's key to the set of ViewModels that Hilt may create.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.dorreza.pigobeta.ui.main_device.MainDeviceVM";
    }
  }
}
