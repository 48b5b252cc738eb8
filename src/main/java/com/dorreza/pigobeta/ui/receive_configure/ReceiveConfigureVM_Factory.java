/*
 * Creates ReceiveConfigureVM instances for Dagger injection: each get call asks the held Provider
 * for a DeviceContainer and passes it to the static newInstance, so every call builds a new view
 * model.
 */
package com.dorreza.pigobeta.ui.receive_configure;

import com.dorreza.pigobeta.service.device.DeviceContainer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReceiveConfigureVM_Factory implements Factory<ReceiveConfigureVM> {
  /**
   * Read only inside get, not in the constructor, so the container is resolved at the moment a
   * view model is built.
   */
  private final Provider<DeviceContainer> deviceContainerProvider;

  public ReceiveConfigureVM_Factory(Provider<DeviceContainer> deviceContainerProvider) {
    this.deviceContainerProvider = deviceContainerProvider;
  }

  @Override
  public ReceiveConfigureVM get() {
    return newInstance(deviceContainerProvider.get());
  }

  public static ReceiveConfigureVM_Factory create(Provider<DeviceContainer> deviceContainerProvider) {
    return new ReceiveConfigureVM_Factory(deviceContainerProvider);
  }

  public static ReceiveConfigureVM newInstance(DeviceContainer deviceContainer) {
    return new ReceiveConfigureVM(deviceContainer);
  }
}
