/*
 * Base for DialogSleepMonitorMenuFragment that connects it to Hilt's fragment component. Attaching
 * runs the superclass first so a host context exists, then wraps that context and injects members
 * through DialogSleepMonitorMenuFragment_GeneratedInjector. A FragmentComponentManager, built
 * lazily and only once, provides the component for both generatedComponent() and injection. Layout
 * inflation uses a wrapper tied to this fragment, and view models come from Hilt's fragment
 * factory with the inherited one as fallback.
 */
package com.dortemex.squirrelsleep.home.ui.startsleep;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import com.dortemex.squirrelsleep.base.BaseDialogFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DialogSleepMonitorMenuFragment extends BaseDialogFragment implements GeneratedComponentManagerHolder {
  /**
   * Lazily built wrapper around the host context. Once set it is kept, even after detach, and
   * returned by getContext.
   */
  private ContextWrapper componentContext;

  /**
   * volatile, so the manager published inside the synchronized block is visible complete to
   * unlocked readers.
   */
  private volatile FragmentComponentManager cachedComponentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Stays true for the life of the instance, so a re-attach does not repeat injection.
   */
  private boolean injected = false;

  /**
   * Forwards the layout id to BaseDialogFragment. Package-private, so only same-package subclasses
   * can extend it.
   */
  Hilt_DialogSleepMonitorMenuFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  private void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
    }
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // The condition holds if no wrapper exists yet, or if the existing wrapper's activity is the
    // one now attaching. Moving the fragment to a new activity breaks it.
    Preconditions.d(wrappedContext == null
        || FragmentComponentManager.findActivity(wrappedContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
    injectOnce();
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    injectOnce();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated for this fragment see a context tied to its own component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // View models go through Hilt's fragment factory, which falls back to the superclass factory.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  /**
   * Hook called by componentManager at most once per fragment.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final FragmentComponentManager componentManager() {
    // Double-checked locking: no lock once the manager is set, and a recheck under the lock so
    // that concurrent first calls create only one manager.
    if (cachedComponentManager == null) {
      synchronized (componentManagerLock) {
        if (cachedComponentManager == null) {
          cachedComponentManager = createComponentManager();
        }
      }
    }
    return cachedComponentManager;
  }

  protected void injectOnce() {
    if (!injected) {
      // Marked before injecting, so when both onAttach overloads run, the second finds the flag
      // set and skips.
      injected = true;
      ((DialogSleepMonitorMenuFragment_GeneratedInjector) generatedComponent()).inject((DialogSleepMonitorMenuFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public Context getContext() {
    // Gives null only for a detached fragment with no wrapper. An existing wrapper is still
    // returned after detach.
    if (super.getContext() == null && componentContext == null) {
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }
}
