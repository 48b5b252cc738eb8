/*
 * Builds FirmwareVM objects through Dagger's Factory interface from two dependencies: a
 * DeviceContainer and a FirmwareUpdateRepository. create stores a provider for each, and get
 * resolves both and passes them to newInstance, which calls the constructor. newInstance can also
 * be called directly with ready-made dependencies, bypassing the providers.
 */
package com.dorreza.pigobeta.ui.firmware;

import com.dorreza.pigobeta.service.device.DeviceContainer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirmwareVM_Factory implements Factory<FirmwareVM> {
  private final Provider<DeviceContainer> deviceContainerProvider;

  private final Provider<FirmwareUpdateRepository> firmwareUpdateRepositoryProvider;

  public FirmwareVM_Factory(Provider<DeviceContainer> deviceContainerProvider,
      Provider<FirmwareUpdateRepository> firmwareUpdateRepositoryProvider) {
    this.deviceContainerProvider = deviceContainerProvider;
    this.firmwareUpdateRepositoryProvider = firmwareUpdateRepositoryProvider;
  }

  @Override
  public FirmwareVM get() {
    // Both providers are queried on every call, in this order. The view model therefore receives
    // whatever instances those providers hand out at that moment. The factory caches nothing, so
    // each call yields a new FirmwareVM.
    return newInstance(deviceContainerProvider.get(), firmwareUpdateRepositoryProvider.get());
  }

  public static FirmwareVM_Factory create(Provider<DeviceContainer> deviceContainerProvider,
      Provider<FirmwareUpdateRepository> firmwareUpdateRepositoryProvider) {
    return new FirmwareVM_Factory(deviceContainerProvider, firmwareUpdateRepositoryProvider);
  }

  public static FirmwareVM newInstance(DeviceContainer deviceContainer,
      FirmwareUpdateRepository firmwareUpdateRepository) {
    return new FirmwareVM(deviceContainer, firmwareUpdateRepository);
  }
}
