package com.dorreza.pigobeta.ui.pimu_test;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PimuTestVM_HiltModules {
  private PimuTestVM_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key string must match KeyModule.provide exactly, because Hilt pairs them when creating
     * PimuTestVM.
     */
    @Binds
    @IntoMap
    @StringKey("com.dorreza.pigobeta.ui.pimu_test.PimuTestVM")
    public abstract ViewModel binds(PimuTestVM vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Registers PimuTestVM's key in the set of ViewModels that Hilt may create.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.dorreza.pigobeta.ui.pimu_test.PimuTestVM";
    }
  }
}
