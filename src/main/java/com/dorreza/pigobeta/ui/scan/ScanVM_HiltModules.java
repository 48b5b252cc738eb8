package com.dorreza.pigobeta.ui.scan;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ScanVM_HiltModules {
  private ScanVM_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Key must stay equal to the string in KeyModule below, which is the class's full name.
     */
    @Binds
    @IntoMap
    @StringKey("com.dorreza.pigobeta.ui.scan.ScanVM")
    public abstract ViewModel binds(ScanVM vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Contributes this ViewModel's key to the shared string set.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.dorreza.pigobeta.ui.scan.ScanVM";
    }
  }
}
