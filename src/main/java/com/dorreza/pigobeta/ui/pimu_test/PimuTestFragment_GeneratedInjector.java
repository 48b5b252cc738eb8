package com.dorreza.pigobeta.ui.pimu_test;

/**
 * Members-injection entry point that Hilt calls to fill PimuTestFragment's injected fields.
 */
public interface PimuTestFragment_GeneratedInjector {
  void injectPimuTestFragment(PimuTestFragment pimuTestFragment);
}
