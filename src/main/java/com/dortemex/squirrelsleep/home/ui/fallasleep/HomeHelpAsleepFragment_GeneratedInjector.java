/*
 * Declares the method that fills the injected members of a HomeHelpAsleepFragment from the
 * fragment component.
 */
package com.dortemex.squirrelsleep.home.ui.fallasleep;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = HomeHelpAsleepFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface HomeHelpAsleepFragment_GeneratedInjector {
  /**
   * Called through Hilt_HomeHelpAsleepFragment.inject(), whose flag limits it to once per
   * instance.
   */
  void injectHomeHelpAsleepFragment(HomeHelpAsleepFragment homeHelpAsleepFragment);
}
