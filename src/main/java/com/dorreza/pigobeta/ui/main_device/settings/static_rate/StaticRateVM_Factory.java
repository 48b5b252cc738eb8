/*
 * Supplies StaticRateVM through Dagger's Factory interface. Its constructor takes no arguments, so
 * each get call returns a new view model.
 */
package com.dorreza.pigobeta.ui.main_device.settings.static_rate;

import dagger.internal.Factory;

public final class StaticRateVM_Factory implements Factory<StaticRateVM> {
  @Override
  public StaticRateVM get() {
    return newInstance();
  }

  public static StaticRateVM_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StaticRateVM newInstance() {
    return new StaticRateVM();
  }

  /**
   * This class is first loaded when create is called, giving every caller the same factory
   * instance.
   */
  private static final class InstanceHolder {
    private static final StaticRateVM_Factory INSTANCE = new StaticRateVM_Factory();
  }
}
