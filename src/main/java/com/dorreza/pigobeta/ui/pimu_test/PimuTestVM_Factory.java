/*
 * Builds PimuTestVM objects through Dagger's Factory interface from a provider of DeviceContainer.
 * The static create method wraps the provider. Each get call fetches a container and passes it to
 * newInstance, which calls the constructor.
 */
package com.dorreza.pigobeta.ui.pimu_test;

import com.dorreza.pigobeta.service.device.DeviceContainer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PimuTestVM_Factory implements Factory<PimuTestVM> {
  private final Provider<DeviceContainer> deviceContainerProvider;

  public PimuTestVM_Factory(Provider<DeviceContainer> deviceContainerProvider) {
    this.deviceContainerProvider = deviceContainerProvider;
  }

  @Override
  public PimuTestVM get() {
    // A container is requested on each call, so whether different view models share one container
    // depends on what the provider returns.
    return newInstance(deviceContainerProvider.get());
  }

  public static PimuTestVM_Factory create(Provider<DeviceContainer> deviceContainerProvider) {
    return new PimuTestVM_Factory(deviceContainerProvider);
  }

  public static PimuTestVM newInstance(DeviceContainer deviceContainer) {
    return new PimuTestVM(deviceContainer);
  }
}
