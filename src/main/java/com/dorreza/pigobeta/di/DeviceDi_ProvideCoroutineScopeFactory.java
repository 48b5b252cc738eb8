package com.dorreza.pigobeta.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

/**
 * Holds no state, so one shared instance serves every create() call.
 */
public final class DeviceDi_ProvideCoroutineScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return provideCoroutineScope();
  }

  public static DeviceDi_ProvideCoroutineScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineScope provideCoroutineScope() {
    // A null scope from DeviceDi is rejected here with an exception.
    return Preconditions.checkNotNullFromProvides(DeviceDi.INSTANCE.provideCoroutineScope());
  }

  private static final class InstanceHolder {
    private static final DeviceDi_ProvideCoroutineScopeFactory INSTANCE = new DeviceDi_ProvideCoroutineScopeFactory();
  }
}
