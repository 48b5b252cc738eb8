package com.dorreza.pigobeta.ui.receive_configure;

/**
 * Hilt components implement this to fill the fragment's injected fields.
 */
public interface ReceiveConfigureFragment_GeneratedInjector {
  void injectReceiveConfigureFragment(ReceiveConfigureFragment receiveConfigureFragment);
}
