package com.dorreza.pigobeta.ui.receive_configure;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ReceiveConfigureVM_HiltModules {
  private ReceiveConfigureVM_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This map key must equal the string returned by KeyModule; renaming the class means updating
     * both.
     */
    @Binds
    @IntoMap
    @StringKey("com.dorreza.pigobeta.ui.receive_configure.ReceiveConfigureVM")
    public abstract ViewModel binds(ReceiveConfigureVM vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Puts the same key in the set Hilt consults before creating an injected ViewModel.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.dorreza.pigobeta.ui.receive_configure.ReceiveConfigureVM";
    }
  }
}
