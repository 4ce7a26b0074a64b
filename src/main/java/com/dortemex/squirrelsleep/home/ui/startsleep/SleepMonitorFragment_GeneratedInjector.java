/*
 * Entry point installed in Hilt's fragment component so that the component can inject a
 * SleepMonitorFragment.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SleepMonitorFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface SleepMonitorFragment_GeneratedInjector {
  /**
   * Fills the fragment's injected members. Hilt_SleepMonitorFragment.injectOnce calls it once per
   * instance.
   */
  void inject(SleepMonitorFragment sleepMonitorFragment);
}
