/*
 * Supplies KinematicRateVM through Dagger's Factory interface. The view model's constructor takes
 * no arguments, so each get call simply builds a fresh one.
 */
package com.dorreza.pigobeta.ui.main_device.settings.kinematic_rate;

import dagger.internal.Factory;

public final class KinematicRateVM_Factory implements Factory<KinematicRateVM> {
  @Override
  public KinematicRateVM get() {
    return newInstance();
  }

  public static KinematicRateVM_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static KinematicRateVM newInstance() {
    return new KinematicRateVM();
  }

  /**
   * This holder class is first loaded when create runs, so all callers share one factory instance.
   */
  private static final class InstanceHolder {
    private static final KinematicRateVM_Factory INSTANCE = new KinematicRateVM_Factory();
  }
}
