/*
 * Hilt entry point installed in FragmentComponent that exposes one method for injecting members
 * into a SleepStartFragment.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SleepStartFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface SleepStartFragment_GeneratedInjector {
  /**
   * Fills the injected fields of a fragment instance that already exists.
   */
  void inject(SleepStartFragment sleepStartFragment);
}
