/*
 * Creates ScanVM instances for Dagger injection: get asks two held Providers for an Application
 * and a DeviceContainer, then passes both to the static newInstance, so each call yields a new
 * view model.
 */
package com.dorreza.pigobeta.ui.scan;

import android.app.Application;

import com.dorreza.pigobeta.service.device.DeviceContainer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScanVM_Factory implements Factory<ScanVM> {
  private final Provider<Application> applicationProvider;

  /**
   * get reads this provider after applicationProvider, because arguments are evaluated left to
   * right.
   */
  private final Provider<DeviceContainer> deviceContainerProvider;

  public ScanVM_Factory(Provider<Application> applicationProvider,
      Provider<DeviceContainer> deviceContainerProvider) {
    this.applicationProvider = applicationProvider;
    this.deviceContainerProvider = deviceContainerProvider;
  }

  @Override
  public ScanVM get() {
    return newInstance(applicationProvider.get(), deviceContainerProvider.get());
  }

  public static ScanVM_Factory create(Provider<Application> applicationProvider,
      Provider<DeviceContainer> deviceContainerProvider) {
    return new ScanVM_Factory(applicationProvider, deviceContainerProvider);
  }

  /**
   * Builds a ScanVM without any providers, for callers that already hold both objects.
   */
  public static ScanVM newInstance(Application application, DeviceContainer deviceContainer) {
    return new ScanVM(application, deviceContainer);
  }
}
