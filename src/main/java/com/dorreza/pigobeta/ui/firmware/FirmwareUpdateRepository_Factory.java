/*
 * Supplies FirmwareUpdateRepository objects through Dagger's Factory interface. create wraps an
 * Application provider, and get resolves it and passes the Application to newInstance, which calls
 * the constructor. The factory stores no result, so each get call creates a new repository.
 */
package com.dorreza.pigobeta.ui.firmware;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirmwareUpdateRepository_Factory implements Factory<FirmwareUpdateRepository> {
  private final Provider<Application> applicationProvider;

  public FirmwareUpdateRepository_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FirmwareUpdateRepository get() {
    return newInstance(applicationProvider.get());
  }

  public static FirmwareUpdateRepository_Factory create(Provider<Application> applicationProvider) {
    return new FirmwareUpdateRepository_Factory(applicationProvider);
  }

  public static FirmwareUpdateRepository newInstance(Application application) {
    return new FirmwareUpdateRepository(application);
  }
}
