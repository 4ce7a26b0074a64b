/*
 * Declares the method that fills the injected members of a HelpAsleepMusicFragment from the
 * fragment component.
 */
package com.dortemex.squirrelsleep.home.ui.fallasleep;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = HelpAsleepMusicFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface HelpAsleepMusicFragment_GeneratedInjector {
  /**
   * Called through Hilt_HelpAsleepMusicFragment.inject(), whose flag limits it to once per
   * instance.
   */
  void injectHelpAsleepMusicFragment(HelpAsleepMusicFragment helpAsleepMusicFragment);
}
