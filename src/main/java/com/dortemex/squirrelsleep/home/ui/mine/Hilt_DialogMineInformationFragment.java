/*
 * Gives DialogMineInformationFragment Hilt field injection on top of BaseDialogFragment. Attaching
 * wraps the host context once, rejects re-attachment to another activity and injects fields a
 * single time through a lazily built FragmentComponentManager. getContext returns that wrapper,
 * and the layout inflater and default ViewModel factory are also routed through Hilt for this
 * fragment. Only classes in this package can extend it, through the package-private constructor.
 */
package com.dortemex.squirrelsleep.home.ui.mine;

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

/**
 * This class should be the base class of {@link DialogMineInformationFragment}
 * fragments that use Hilt's field injection.
 */
public abstract class Hilt_DialogMineInformationFragment extends BaseDialogFragment implements GeneratedComponentManagerHolder {
  /**
   * Created on first attach or first getContext call, then kept for the life of the instance.
   */
  private ContextWrapper contextWrapper;
  /**
   * Flipped before the component is asked to inject, so repeated attach calls inject once and a
   * failed injection is not retried.
   */
  private boolean injected = false;

  Hilt_DialogMineInformationFragment(int contentLayoutId) {
    super(contentLayoutId);
  }

  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      // Must wrap super.getContext(); the overridden getContext calls this method and would loop.
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
    }
  }

  @CallSuper
  @MainThread
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = contextWrapper;
    // Throws when the cached wrapper points at a different activity than the one now attaching.
    Preconditions.checkState(
        wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
          + " retained.");
    ensureContextWrapper();
    inject();
  }

  @CallSuper
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContextWrapper();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Wraps the inflater the base class built, so views inflated here carry this fragment's Hilt
    // context.
    return LayoutInflater.from(
        FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final FragmentComponentManager componentManager() {
    // Checked once without the lock and again inside it; the volatile field makes a fully built
    // manager visible to other threads.
    if (cachedComponentManager == null) {
      synchronized (componentManagerLock) {
        if (cachedComponentManager == null) {
          cachedComponentManager = createComponentManager();
        }
      }
    }
    return cachedComponentManager;
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  private volatile FragmentComponentManager cachedComponentManager;

  private final Object componentManagerLock = new Object();

  protected void inject() {
    if (!injected) {
      injected = true;
      ((DialogMineInformationFragment_GeneratedInjector) generatedComponent())
          .inject((DialogMineInformationFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public Context getContext() {
    // Returns null only before any host context or wrapper exists; after that the cached wrapper
    // is always returned.
    if (super.getContext() == null && contextWrapper == null) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
