package com.dorreza.pigobeta.ui.scan;

/**
 * Hilt components implement this to fill the fragment's injected fields.
 */
public interface ScanFragment_GeneratedInjector {
  void injectScanFragment(ScanFragment scanFragment);
}
