/*
 * Supplies DeviceContainer objects through Dagger's Factory interface. get pulls an Application
 * from the stored provider and passes it to newInstance, which calls the constructor. The factory
 * keeps no instance, so each get call builds a new DeviceContainer.
 */
package com.dorreza.pigobeta.service.device;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceContainer_Factory implements Factory<DeviceContainer> {
  private final Provider<Application> applicationProvider;

  public DeviceContainer_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DeviceContainer get() {
    return newInstance(applicationProvider.get());
  }

  public static DeviceContainer_Factory create(Provider<Application> applicationProvider) {
    return new DeviceContainer_Factory(applicationProvider);
  }

  public static DeviceContainer newInstance(Application application) {
    return new DeviceContainer(application);
  }
}
