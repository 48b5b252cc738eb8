package com.dorreza.pigobeta.di;

import android.app.Application;

import com.dorreza.pigobeta.service.device.DeviceContainer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies DeviceContainer through DeviceDi.provideContainer, fetching the Application from its
 * provider on each get().
 */
public final class DeviceDi_ProvideContainerFactory implements Factory<DeviceContainer> {
  private final Provider<Application> applicationProvider;

  public DeviceDi_ProvideContainerFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DeviceContainer get() {
    return provideContainer(applicationProvider.get());
  }

  public static DeviceDi_ProvideContainerFactory create(Provider<Application> applicationProvider) {
    return new DeviceDi_ProvideContainerFactory(applicationProvider);
  }

  public static DeviceContainer provideContainer(Application application) {
    // A null from the provider method fails here with an exception rather than being injected.
    return Preconditions.checkNotNullFromProvides(DeviceDi.INSTANCE.provideContainer(application));
  }
}
