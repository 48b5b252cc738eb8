/*
 * Builds MainDeviceVM objects through Dagger's Factory interface from two providers, one for a
 * DeviceContainer and one for a FirmwareUpdateRepository. The static create method only wraps the
 * two providers. Each get call pulls one value from each provider and hands both to newInstance,
 * which calls the constructor directly.
 */
package com.dorreza.pigobeta.ui.main_device;

import com.dorreza.pigobeta.service.device.DeviceContainer;
import com.dorreza.pigobeta.ui.firmware.FirmwareUpdateRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainDeviceVM_Factory implements Factory<MainDeviceVM> {
  private final Provider<DeviceContainer> deviceContainerProvider;

  private final Provider<FirmwareUpdateRepository> firmwareUpdateRepositoryProvider;

  public MainDeviceVM_Factory(Provider<DeviceContainer> deviceContainerProvider,
      Provider<FirmwareUpdateRepository> firmwareUpdateRepositoryProvider) {
    this.deviceContainerProvider = deviceContainerProvider;
    this.firmwareUpdateRepositoryProvider = firmwareUpdateRepositoryProvider;
  }

  @Override
  public MainDeviceVM get() {
    // The providers are read on every get call, not once when the factory is built, so each new
    // view model receives whatever the providers return at that moment.
    return newInstance(deviceContainerProvider.get(), firmwareUpdateRepositoryProvider.get());
  }

  public static MainDeviceVM_Factory create(Provider<DeviceContainer> deviceContainerProvider,
      Provider<FirmwareUpdateRepository> firmwareUpdateRepositoryProvider) {
    return new MainDeviceVM_Factory(deviceContainerProvider, firmwareUpdateRepositoryProvider);
  }

  public static MainDeviceVM newInstance(DeviceContainer deviceContainer,
      FirmwareUpdateRepository firmwareUpdateRepository) {
    return new MainDeviceVM(deviceContainer, firmwareUpdateRepository);
  }
}
