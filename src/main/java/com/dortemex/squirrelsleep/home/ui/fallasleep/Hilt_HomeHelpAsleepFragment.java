/*
 * Sets up dependency injection for HomeHelpAsleepFragment on top of BaseFragment. On attach it
 * wraps the host context with the fragment's component and injects the fragment once. getContext
 * returns that wrapped context, the layout inflater gets a component-wrapped context as well, and
 * the default view-model factory is wrapped. The component manager is created lazily, and every
 * one of these paths reaches the component through it.
 */
package com.dortemex.squirrelsleep.home.ui.fallasleep;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.base.BaseFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_HomeHelpAsleepFragment<VB extends ViewBinding> extends BaseFragment<VB>
    implements GeneratedComponentManagerHolder {
  private ContextWrapper componentContext;

  /**
   * Guards inject() so the fragment is injected at most once, even though both onAttach overloads
   * call it.
   */
  private boolean injected;

  protected void inject() {
    if (!injected) {
      injected = true;
      ((HomeHelpAsleepFragment_GeneratedInjector) generatedComponent()).injectHomeHelpAsleepFragment(UnsafeCasts.<HomeHelpAsleepFragment>unsafeCast(this));
    }
  }

  @Override
  public Context getContext() {
    // Returns null only before any attach. Once the wrapper exists, it is returned even after the
    // host context is gone.
    if (super.getContext() == null && componentContext == null) {
      return null;
    }
    initComponentContext();
    return componentContext;
  }

  private void initComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
    }
  }

  @Override
  @CallSuper
  @MainThread
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // A repeat attach must come from the same activity as the cached wrapper, because the wrapper
    // is built once and never replaced.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initComponentContext();
    inject();
  }

  @Override
  @CallSuper
  public void onAttach(Context newBase) {
    super.onAttach(newBase);
    initComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated through this inflater see a context that carries the fragment's component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(localInflater, this));
  }

  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  @Override
  public final FragmentComponentManager componentManager() {
    // Double-checked locking on a volatile field: only the first caller creates the manager, and
    // later calls skip the lock.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
