/*
 * Supplies PigoManager objects through Dagger's Factory interface. get asks the stored provider
 * for an Application and hands it to newInstance, which calls the constructor. No instance is
 * cached, so each get call yields a new PigoManager.
 */
package com.dorreza.pigobeta.service.device;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PigoManager_Factory implements Factory<PigoManager> {
  private final Provider<Application> applicationProvider;

  public PigoManager_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PigoManager get() {
    return newInstance(applicationProvider.get());
  }

  public static PigoManager_Factory create(Provider<Application> applicationProvider) {
    return new PigoManager_Factory(applicationProvider);
  }

  public static PigoManager newInstance(Application application) {
    return new PigoManager(application);
  }
}
