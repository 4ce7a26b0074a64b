/*
 * Wires the app's object graph as a tree of components. A root singleton component creates
 * builders for service and retained-activity components. A retained component creates activity and
 * ViewModel builders, an activity component creates fragment and view builders, and a fragment
 * component creates view-with-fragment builders. Each child keeps references to its ancestors so
 * it can reach their bindings. Shared state sits in three lazily created root singletons and in
 * one lazily created lifecycle object per retained component. ViewModels are built on demand by a
 * SwitchingProvider that turns a numeric id into a constructor call, and their repositories are
 * created fresh on each call.
 */
package com.dortemex.squirrelsleep.squirrel;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.viewbinding.ViewBinding;

import com.dortemex.squirrelsleep.base.BaseFragment;
import com.dortemex.squirrelsleep.home.HomeActivity;
import com.dortemex.squirrelsleep.home.HomeActivity_MembersInjector;
import com.dortemex.squirrelsleep.home.di.AppServiceProvider;
import com.dortemex.squirrelsleep.home.di.AppServiceProvider_BindAppConfigServiceFactory;
import com.dortemex.squirrelsleep.home.di.AudioPageServiceProvider;
import com.dortemex.squirrelsleep.home.di.AudioPageServiceProvider_BindAudioPageServiceFactory;
import com.dortemex.squirrelsleep.home.di.AuthApiServiceProvider;
import com.dortemex.squirrelsleep.home.di.AuthApiServiceProvider_BindAuthApiServiceFactory;
import com.dortemex.squirrelsleep.home.di.CollectionServiceProvider;
import com.dortemex.squirrelsleep.home.di.CollectionServiceProvider_BindCollectionServiceProvideFactory;
import com.dortemex.squirrelsleep.home.di.HelpFeedbackServiceProvider;
import com.dortemex.squirrelsleep.home.di.HelpFeedbackServiceProvider_BindHelpFeedbackServiceFactory;
import com.dortemex.squirrelsleep.home.di.HomePageConfig_ProvideFragmentsFactory;
import com.dortemex.squirrelsleep.home.di.HomePageConfig_ProvideTabDrawablesFactory;
import com.dortemex.squirrelsleep.home.di.HomePageConfig_ProvideTabTextsFactory;
import com.dortemex.squirrelsleep.home.di.OssRepoProvider;
import com.dortemex.squirrelsleep.home.di.OssRepoProvider_ProvideOssRepoFactory;
import com.dortemex.squirrelsleep.home.di.PayServiceProvider;
import com.dortemex.squirrelsleep.home.di.PayServiceProvider_BindPayServiceFactory;
import com.dortemex.squirrelsleep.home.di.SleepMonitorRepositoryProvider;
import com.dortemex.squirrelsleep.home.di.SleepMonitorRepositoryProvider_ProvideSleepMonitorRepositoryFactory;
import com.dortemex.squirrelsleep.home.di.SplashServiceProvider;
import com.dortemex.squirrelsleep.home.di.SplashServiceProvider_BindLoginServiceFactory;
import com.dortemex.squirrelsleep.home.di.UploadFileServiceProvider;
import com.dortemex.squirrelsleep.home.di.UploadFileServiceProvider_BindUploadFileServiceFactory;
import com.dortemex.squirrelsleep.home.di.UserInfoServiceProvider;
import com.dortemex.squirrelsleep.home.di.UserInfoServiceProvider_BindUploadFileServiceFactory;
import com.dortemex.squirrelsleep.home.repository.AppConfigRepository;
import com.dortemex.squirrelsleep.home.repository.AudioPageRepository;
import com.dortemex.squirrelsleep.home.repository.AuthApiRepository;
import com.dortemex.squirrelsleep.home.repository.CollectionRepository;
import com.dortemex.squirrelsleep.home.repository.HelpFeedbackRepository;
import com.dortemex.squirrelsleep.home.repository.HomeSleepMonitorRepository;
import com.dortemex.squirrelsleep.home.repository.OssRepository;
import com.dortemex.squirrelsleep.home.repository.PayRepository;
import com.dortemex.squirrelsleep.home.repository.SplashRepository;
import com.dortemex.squirrelsleep.home.repository.UploadFileRepository;
import com.dortemex.squirrelsleep.home.repository.UserInfoRepository;
import com.dortemex.squirrelsleep.home.service.CollectionService;
import com.dortemex.squirrelsleep.home.ui.fallasleep.HelpAsleepMusicFragment;
import com.dortemex.squirrelsleep.home.ui.fallasleep.HomeHelpAsleepFragment;
import com.dortemex.squirrelsleep.home.ui.fallasleep.SoundEffectFragment;
import com.dortemex.squirrelsleep.home.ui.fallasleep.TabHelpAsleepFragment;
import com.dortemex.squirrelsleep.home.ui.favorite_history.SoundFavoriteFragment;
import com.dortemex.squirrelsleep.home.ui.home.DialogPlaylistDescFragment;
import com.dortemex.squirrelsleep.home.ui.home.DialogSoundEffectMixFragment;
import com.dortemex.squirrelsleep.home.ui.home.HomeHomeFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogAccountCancelFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogBindPhoneFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogChangePasswordByOldPasswordFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogChangePasswordBySmsCodeFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogChangePhoneFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogClearCacheFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogHelpFeedbackFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipRedemptionFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogMineAccountFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogMineInformationFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogMineSettingFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogSelectPayMethodFragment;
import com.dortemex.squirrelsleep.home.ui.mine.DialogThirdAccountFragment;
import com.dortemex.squirrelsleep.home.ui.report.DailyReportFragment;
import com.dortemex.squirrelsleep.home.ui.report.HomeReportFragment;
import com.dortemex.squirrelsleep.home.ui.report.SleepAnalysisFragment;
import com.dortemex.squirrelsleep.home.ui.report.SleepGeneralCommentFragment;
import com.dortemex.squirrelsleep.home.ui.report.SleepSoundFragment;
import com.dortemex.squirrelsleep.home.ui.report.SleepTrendsFragment;
import com.dortemex.squirrelsleep.home.ui.startsleep.DialogAlarmRepeatFragment;
import com.dortemex.squirrelsleep.home.ui.startsleep.DialogRingtoneSelectFragment;
import com.dortemex.squirrelsleep.home.ui.startsleep.DialogSleepMonitorMenuFragment;
import com.dortemex.squirrelsleep.home.ui.startsleep.DialogWorkAndRestFragment;
import com.dortemex.squirrelsleep.home.ui.startsleep.HomeSleepFragment;
import com.dortemex.squirrelsleep.home.ui.startsleep.SleepMonitorFragment;
import com.dortemex.squirrelsleep.home.ui.startsleep.SleepStartFragment;
import com.dortemex.squirrelsleep.home.viewmodel.AccountCancelViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.AccountCancelViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.ChangePasswordViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.ChangePasswordViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.ChangePhoneViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.ChangePhoneViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.ClearCacheViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.ClearCacheViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.HelpAsleepEffectDescViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.HelpAsleepEffectDescViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.HelpAsleepMusicDescViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.HelpAsleepMusicDescViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.HelpFeedbackViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.HelpFeedbackViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.HomeAlarmClockViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.HomeAlarmClockViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.HomeHelpAsleepTabViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.HomeHelpAsleepTabViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.MembershipRedeemViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.MembershipRedeemViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.MineAccountViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.MineAccountViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.MineInformationViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.MineInformationViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.MineSettingViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.MineSettingViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.MineThirdAccountBindViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.MineThirdAccountBindViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.PayVipViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.PayVipViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.PlaylistDescViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.PlaylistDescViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.RingtoneSelectViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.RingtoneSelectViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.SleepSoundViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.SleepSoundViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.SoundFavoriteViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.SoundFavoriteViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.home.viewmodel.StartSleepViewModel;
import com.dortemex.squirrelsleep.home.viewmodel.StartSleepViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.login.LoginActivity;
import com.dortemex.squirrelsleep.login.di.LoginServiceProvider;
import com.dortemex.squirrelsleep.login.di.LoginServiceProvider_BindLoginServiceFactory;
import com.dortemex.squirrelsleep.login.repository.LoginRepository;
import com.dortemex.squirrelsleep.login.ui.DialogForgetPasswordFragment;
import com.dortemex.squirrelsleep.login.ui.LoginInWithCodeFragment;
import com.dortemex.squirrelsleep.login.ui.LoginInWithPasswordFragment;
import com.dortemex.squirrelsleep.login.ui.LoginRegisterFragment;
import com.dortemex.squirrelsleep.login.viewmodel.LoginConfigViewModel;
import com.dortemex.squirrelsleep.login.viewmodel.LoginConfigViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.login.viewmodel.LoginRegisterAndForgetCheckPhoneViewModel;
import com.dortemex.squirrelsleep.login.viewmodel.LoginRegisterAndForgetCheckPhoneViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.login.viewmodel.LoginViewModel;
import com.dortemex.squirrelsleep.login.viewmodel.LoginViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dortemex.squirrelsleep.squirrel.ui.SplashActivity;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import kotlin.Lazy;

/**
 * Root of the component tree. It is created once through Builder and passes itself to every child
 * builder. It owns the only copies of HomeSleepMonitorRepository, CollectionService and
 * OssRepository, so every ViewModel that asks for one of these, in any activity, receives the same
 * object. Everything else it hands out is either a new builder or a new repository created per
 * request.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerApp_HiltComponents_SingletonC extends App_HiltComponents.SingletonC {
  // Required module. It is the only way the activity component obtains the Application passed to
  // the ViewModel factory in ActivityCImpl.getHiltInternalFactoryFactory. Builder.build refuses to
  // run without it.
  private final ApplicationContextModule applicationContextModule;

  // Module instance whose bindCollectionServiceProvide result becomes the singleton
  // CollectionService. A caller may supply it through Builder; otherwise build creates a default
  // one.
  private final CollectionServiceProvider collectionServiceProvider;

  // Self-reference handed to every nested builder and component, so child code can read this
  // component's private singletons through one field name.
  private final DaggerApp_HiltComponents_SingletonC singletonC = this;

  // Holds a MemoizedSentinel until sleepMonitorRepository() first runs, then holds the
  // HomeSleepMonitorRepository for the rest of the component's life. It is volatile so a thread
  // that sees the real object outside the lock also sees it fully constructed.
  private volatile Object sleepMonitorRepository = new MemoizedSentinel();

  // Same sentinel-then-instance scheme as sleepMonitorRepository, for the CollectionService shared
  // by every CollectionRepository.
  private volatile Object collectionService = new MemoizedSentinel();

  // Same sentinel-then-instance scheme, for the OssRepository handed to CollectionViewModel.
  private volatile Object ossRepository = new MemoizedSentinel();

  // Only stores the two modules. None of the three singletons is built here; each waits for its
  // first request, so building the component costs almost nothing.
  private DaggerApp_HiltComponents_SingletonC(ApplicationContextModule applicationContextModuleParam,
      CollectionServiceProvider collectionServiceProviderParam) {
    this.applicationContextModule = applicationContextModuleParam;
    this.collectionServiceProvider = collectionServiceProviderParam;
  }

  // Entry point for creating the root. The caller must set applicationContextModule before build,
  // or build throws.
  public static Builder builder() {
    return new Builder();
  }

  // Double-checked lazy singleton. The first, lock-free read returns the cached repository once
  // the field no longer holds the sentinel. Otherwise the thread locks on that field's own
  // sentinel object, so each singleton has its own lock. It re-reads the field, because another
  // thread may have finished while this one waited, and only then calls the static factory. On
  // later calls the field holds the repository, so the lock is skipped entirely.
  private HomeSleepMonitorRepository sleepMonitorRepository() {
    Object local = sleepMonitorRepository;
    if (local instanceof MemoizedSentinel) {
      // Locking on the sentinel rather than on this component means a slow build of one singleton
      // never blocks requests for the other two.
      synchronized (local) {
        local = sleepMonitorRepository;
        if (local instanceof MemoizedSentinel) {
          local = SleepMonitorRepositoryProvider_ProvideSleepMonitorRepositoryFactory.provideSleepMonitorRepository();
          // DoubleCheck.reentrantCheck compares the field's current value with the new object. If
          // the field still holds the sentinel, it returns the new object to be stored. If a
          // recursive request during the factory call already stored a different object, it throws
          // rather than keep two instances.
          sleepMonitorRepository = DoubleCheck.reentrantCheck(sleepMonitorRepository, local);
        }
      }
    }
    return (HomeSleepMonitorRepository) local;
  }

  // Same double-checked pattern as sleepMonitorRepository. Here the factory receives the
  // component's collectionServiceProvider, so whichever module Builder ended up with decides the
  // single CollectionService used by every CollectionRepository.
  private CollectionService collectionService() {
    Object local = collectionService;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = collectionService;
        if (local instanceof MemoizedSentinel) {
          local = CollectionServiceProvider_BindCollectionServiceProvideFactory.bindCollectionServiceProvide(collectionServiceProvider);
          collectionService = DoubleCheck.reentrantCheck(collectionService, local);
        }
      }
    }
    return (CollectionService) local;
  }

  // Same double-checked pattern. The factory is static and takes no module, which is why Builder's
  // ossRepoProvider setter can discard its argument.
  private OssRepository ossRepository() {
    Object local = ossRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = ossRepository;
        if (local instanceof MemoizedSentinel) {
          local = OssRepoProvider_ProvideOssRepoFactory.provideOssRepo();
          ossRepository = DoubleCheck.reentrantCheck(ossRepository, local);
        }
      }
    }
    return (OssRepository) local;
  }

  // Nothing is injected into the App instance. The method only satisfies the component contract.
  @Override
  public void injectApp(App app) {
  }

  // Each call returns a new builder bound to this root. The builder's service must be set before
  // its build.
  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceCBuilder(singletonC);
  }

  // Each call returns a new builder, and each of its builds creates a separate
  // ActivityRetainedCImpl with its own lifecycle object. State is not shared between retained
  // scopes.
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedCBuilder(singletonC);
  }

  // Collects the two modules the root needs. Setters reject null immediately, and build applies
  // the required/optional rules.
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private CollectionServiceProvider collectionServiceProvider;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // Preconditions.checkNotNull throws a NullPointerException at the point of the bad call, not
      // later in build.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public Builder collectionServiceProvider(CollectionServiceProvider collectionServiceProvider) {
      this.collectionServiceProvider = Preconditions.checkNotNull(collectionServiceProvider);
      return this;
    }

    /**
     * Kept for API compatibility. The module is null-checked and then dropped, because
     * ossRepository() calls a static factory and never needs a module instance.
     */
    @Deprecated
    public Builder ossRepoProvider(OssRepoProvider ossRepoProvider) {
      Preconditions.checkNotNull(ossRepoProvider);
      return this;
    }

    /**
     * Like ossRepoProvider: the argument is only null-checked. sleepMonitorRepository() uses a
     * static factory, so no instance is stored.
     */
    @Deprecated
    public Builder sleepMonitorRepositoryProvider(SleepMonitorRepositoryProvider sleepMonitorRepositoryProvider) {
      Preconditions.checkNotNull(sleepMonitorRepositoryProvider);
      return this;
    }

    /**
     * Enforces the rules and creates the single root instance. Example: builder().build() with no
     * module set throws at checkBuilderRequirement. builder().applicationContextModule(m).build()
     * succeeds and gets a default CollectionServiceProvider.
     */
    public App_HiltComponents.SingletonC build() {
      // Throws IllegalStateException naming ApplicationContextModule when it was never set, since
      // the Application cannot be derived from anything else.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // The collection module is optional. A new default instance is created only when the caller
      // supplied none, and the Builder field is overwritten, so a second build on this builder
      // reuses that instance.
      if (collectionServiceProvider == null) {
        this.collectionServiceProvider = new CollectionServiceProvider();
      }
      return new DaggerApp_HiltComponents_SingletonC(applicationContextModule, collectionServiceProvider);
    }
  }

  // Needs no input beyond the root. Every build produces a fresh retained component tied to the
  // same root singletons.
  private static final class ActivityRetainedCBuilder implements App_HiltComponents.ActivityRetainedC.Builder {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private ActivityRetainedCBuilder(DaggerApp_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
    }

    @Override
    public App_HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl(singletonC);
    }
  }

  // Requires the Service before build. The resulting component holds no bindings of its own beyond
  // the root reference.
  private static final class ServiceCBuilder implements App_HiltComponents.ServiceC.Builder {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private Service service;

    private ServiceCBuilder(DaggerApp_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public App_HiltComponents.ServiceC build() {
      // Throws IllegalStateException if service(...) was never called. service itself already
      // rejected null.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonC, service);
    }
  }

  // Carries the full ancestor chain (root, retained, activity, fragment), so the component it
  // builds could reach bindings at every level above it. Only the view is supplied by the caller.
  private static final class ViewWithFragmentCBuilder implements App_HiltComponents.ViewWithFragmentC.Builder {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC;

    private final FragmentCI fragmentC;

    private View view;

    private ViewWithFragmentCBuilder(DaggerApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedC, ActivityCImpl activityC, FragmentCI fragmentC) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
      this.activityC = activityC;
      this.fragmentC = fragmentC;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public App_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCI(singletonC, activityRetainedC, activityC, fragmentC, view);
    }
  }

  // Created by ActivityCImpl with its ancestors fixed. The caller supplies the fragment, and build
  // refuses to proceed without one.
  private static final class FragmentCBuilder implements App_HiltComponents.FragmentC.Builder {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC;

    private Fragment fragment;

    private FragmentCBuilder(DaggerApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedC, ActivityCImpl activityC) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
      this.activityC = activityC;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public App_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCI(singletonC, activityRetainedC, activityC, fragment);
    }
  }

  // Sibling of FragmentCBuilder for views attached directly to an activity. It needs a non-null
  // View before build.
  private static final class ViewCBuilder implements App_HiltComponents.ViewC.Builder {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC;

    private View view;

    private ViewCBuilder(DaggerApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedC, ActivityCImpl activityC) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
      this.activityC = activityC;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public App_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCI(singletonC, activityRetainedC, activityC, view);
    }
  }

  // Created by ActivityRetainedCImpl. All activity components built through one retained component
  // share that component's lifecycle object.
  private static final class ActivityCBuilder implements App_HiltComponents.ActivityC.Builder {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private Activity activity;

    private ActivityCBuilder(DaggerApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedC) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public App_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonC, activityRetainedC, activity);
    }
  }

  // Used by both ActivityCImpl.getViewModelComponentBuilder and the factory returned by
  // getHiltInternalFactoryFactory. A SavedStateHandle must be set before build, and it is rejected
  // immediately if null.
  private static final class ViewModelCBuilder implements App_HiltComponents.ViewModelC.Builder {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private SavedStateHandle savedStateHandle;

    private ViewModelCBuilder(DaggerApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedC) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public App_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      // Every build creates new instances of all nine service-provider modules. As a result, each
      // ViewModelC, and therefore each ViewModel built through it, gets its own module objects
      // rather than sharing them across ViewModels.
      return new ViewModelCImpl(singletonC, activityRetainedC, new AppServiceProvider(), new AudioPageServiceProvider(), new AuthApiServiceProvider(), new HelpFeedbackServiceProvider(), new LoginServiceProvider(), new PayServiceProvider(), new SplashServiceProvider(), new UploadFileServiceProvider(), new UserInfoServiceProvider(), savedStateHandle);
    }
  }

  // Service-level component that carries only the root reference. Any binding a service needs
  // comes from the root singletons.
  private static final class ServiceCImpl extends App_HiltComponents.ServiceC {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ServiceCImpl serviceC = this;

    private ServiceCImpl(DaggerApp_HiltComponents_SingletonC singletonC, Service serviceParam) {

      this.singletonC = singletonC;}
  }

  // Innermost component for views created inside a fragment. It stores its four ancestors and adds
  // no bindings or members of its own.
  private static final class ViewWithFragmentCI extends App_HiltComponents.ViewWithFragmentC {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC;

    private final FragmentCI fragmentC;

    private final ViewWithFragmentCI viewWithFragmentC = this;

    private ViewWithFragmentCI(DaggerApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedC, ActivityCImpl activityC, FragmentCI fragmentC,
        View viewParam) {


      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
      this.activityC = activityC;
      this.fragmentC = fragmentC;


    }
  }

  // Fragment-level component. It adds no bindings, so fragments reach ViewModels only through the
  // activity's factory and everything else through ancestors.
  private static final class FragmentCI extends App_HiltComponents.FragmentC {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC;

    private final FragmentCI fragmentC = this;

    private FragmentCI(DaggerApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedC, ActivityCImpl activityC, Fragment fragmentParam) {


      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
      this.activityC = activityC;


    }

    /**
     * Delegates to the owning activity component. A fragment's ViewModels are therefore built from
     * the same key set and the same retained component as its activity's.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityC.getHiltInternalFactoryFactory();
    }

    /**
     * Every fragment inject method in this class has an empty body, so fragments get no fields set
     * by this component. These methods are called during injection and return without touching the
     * fragment.
     */
    @Override
    public void injectHomeHomeFragment(HomeHomeFragment fragment) {
    }

    @Override
    public void injectDialogMineInformationFragment(DialogMineInformationFragment fragment) {
    }

    @Override
    public void injectDialogSoundEffectMixFragment(DialogSoundEffectMixFragment fragment) {
    }

    @Override
    public void injectLoginRegisterFragment(LoginRegisterFragment fragment) {
    }

    @Override
    public void injectSleepSoundFragment(SleepSoundFragment fragment) {
    }

    @Override
    public void injectDialogChangePasswordBySmsCodeFragment(
        DialogChangePasswordBySmsCodeFragment fragment) {
    }

    @Override
    public void injectDialogChangePhoneFragment(DialogChangePhoneFragment fragment) {
    }

    @Override
    public void injectLoginInWithCodeFragment(LoginInWithCodeFragment fragment) {
    }

    @Override
    public void injectDialogPlaylistDescFragment(DialogPlaylistDescFragment fragment) {
    }

    @Override
    public void injectHomeSleepFragment(HomeSleepFragment fragment) {
    }

    @Override
    public void injectHomeHelpAsleepFragment(HomeHelpAsleepFragment fragment) {
    }

    @Override
    public void injectSleepStartFragment(SleepStartFragment fragment) {
    }

    @Override
    public void injectDialogAlarmRepeatFragment(DialogAlarmRepeatFragment fragment) {
    }

    @Override
    public void injectDialogMembershipRedemptionFragment(DialogMembershipRedemptionFragment fragment) {
    }

    @Override
    public void injectSleepMonitorFragment(SleepMonitorFragment fragment) {
    }

    @Override
    public void injectHomeReportFragment(HomeReportFragment fragment) {
    }

    @Override
    public void injectDialogMineAccountFragment(DialogMineAccountFragment fragment) {
    }

    @Override
    public void injectSleepAnalysisFragment(SleepAnalysisFragment fragment) {
    }

    @Override
    public void injectDialogClearCacheFragment(DialogClearCacheFragment fragment) {
    }

    @Override
    public void injectDialogBindPhoneFragment(DialogBindPhoneFragment fragment) {
    }

    @Override
    public void injectTabHelpAsleepFragment(TabHelpAsleepFragment fragment) {
    }

    @Override
    public void injectHelpAsleepMusicFragment(HelpAsleepMusicFragment fragment) {
    }

    @Override
    public void injectDialogSleepMonitorMenuFragment(DialogSleepMonitorMenuFragment fragment) {
    }

    @Override
    public void injectDialogHelpFeedbackFragment(DialogHelpFeedbackFragment fragment) {
    }

    @Override
    public void injectDailyReportFragment(DailyReportFragment fragment) {
    }

    @Override
    public void injectDialogSelectPayMethodFragment(DialogSelectPayMethodFragment fragment) {
    }

    @Override
    public void injectDialogChangePasswordByOldPasswordFragment(
        DialogChangePasswordByOldPasswordFragment fragment) {
    }

    @Override
    public void injectLoginInWithPasswordFragment(LoginInWithPasswordFragment fragment) {
    }

    @Override
    public void injectSoundFavoriteFragment(SoundFavoriteFragment fragment) {
    }

    @Override
    public void injectDialogAccountCancelFragment(DialogAccountCancelFragment fragment) {
    }

    @Override
    public void injectDialogMembershipCenterFragment(DialogMembershipCenterFragment fragment) {
    }

    @Override
    public void injectDialogForgetPasswordFragment(DialogForgetPasswordFragment fragment) {
    }

    @Override
    public void injectDialogWorkAndRestFragment(DialogWorkAndRestFragment fragment) {
    }

    @Override
    public void injectFavoriteHistorySleepSoundFragment(
        com.dortemex.squirrelsleep.home.ui.favorite_history.SleepSoundFragment fragment) {
    }

    @Override
    public void injectDialogMineSettingFragment(DialogMineSettingFragment fragment) {
    }

    @Override
    public void injectSoundEffectFragment(SoundEffectFragment fragment) {
    }

    @Override
    public void injectSleepTrendsFragment(SleepTrendsFragment fragment) {
    }

    @Override
    public void injectDialogThirdAccountFragment(DialogThirdAccountFragment fragment) {
    }

    @Override
    public void injectSleepGeneralCommentFragment(SleepGeneralCommentFragment fragment) {
    }

    @Override
    public void injectDialogRingtoneSelectFragment(DialogRingtoneSelectFragment fragment) {
    }

    /**
     * Passes itself as the fragment ancestor so views created under this fragment are tied to it.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonC, activityRetainedC, activityC, fragmentC);
    }
  }

  // Component for views attached to an activity rather than a fragment. It stores its three
  // ancestors and adds nothing else.
  private static final class ViewCI extends App_HiltComponents.ViewC {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC;

    private final ViewCI viewC = this;

    private ViewCI(DaggerApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedC, ActivityCImpl activityC, View viewParam) {
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;
      this.activityC = activityC;


    }
  }

  // Activity-level component. It injects HomeActivity's tab configuration, exposes the home
  // fragment list, and builds the factory that decides which ViewModels are created from this
  // graph.
  private static final class ActivityCImpl extends App_HiltComponents.ActivityC {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ActivityCImpl activityC = this;

    private ActivityCImpl(DaggerApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedC, Activity activityParam) {


      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;


    }

    /**
     * LoginActivity and SplashActivity have no members set here. Both methods return immediately.
     */
    @Override
    public void injectLoginActivity(LoginActivity activity) {
    }

    @Override
    public void injectSplashActivity(SplashActivity activity) {
    }

    /**
     * The only activity with members injected. The work happens in injectHomeActivity2, which
     * returns the same instance.
     */
    @Override
    public void injectHomeActivity(HomeActivity homeActivity) {
      injectHomeActivity2(homeActivity);
    }

    /**
     * Returns a new builder per call, bound to this activity and its retained component.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonC, activityRetainedC, activityC);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonC, activityRetainedC, activityC);
    }

    /**
     * Returns a new builder each call. Every ViewModelC built from it shares this activity's
     * retained component.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonC, activityRetainedC);
    }

    /**
     * Builds the InternalFactoryFactory from three parts: the Application taken from the root's
     * context module, the 28 keys from getViewModelKeys, and a new ViewModelCBuilder. Hilt's
     * factory uses the key set to choose which ViewModel classes go through this graph. For those
     * classes it builds a ViewModelC with the SavedStateHandle and looks up the class name in
     * getHiltViewModelMap.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), getViewModelKeys(), new ViewModelCBuilder(singletonC, activityRetainedC));
    }

    /**
     * Returns whatever HomePageConfig's static factory returns on each call, with no caching in
     * this component.
     */
    @Override
    public List<Lazy<BaseFragment<? extends ViewBinding>>> fragments() {
      return HomePageConfig_ProvideFragmentsFactory.provideFragments();
    }

    /**
     * The set is sized for 28 entries, and exactly 28 keys are added, one per ViewModel in
     * getHiltViewModelMap. A ViewModel whose key is missing here is not routed through this graph
     * even if it has a map entry.
     */
    @Override
    public Set<String> getViewModelKeys() {
      return SetBuilder.<String>newSetBuilder(28).add(AccountCancelViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(ChangePasswordViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(ChangePhoneViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(ClearCacheViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(CollectionViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(HelpAsleepEffectDescViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(HelpAsleepMusicDescViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(HelpFeedbackViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(HomeAlarmClockViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(HomeHelpAsleepTabViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(HomeSleepTrendsViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(HomeViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(LoginConfigViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(LoginRegisterAndForgetCheckPhoneViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(LoginViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(MembershipRedeemViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(MineAccountViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(MineInformationViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(MineSettingViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(MineThirdAccountBindViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(MusicPlayViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(PayVipViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(PlaylistDescViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(RingtoneSelectViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(SleepSoundViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(SoundFavoriteViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(SplashViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(StartSleepViewModel_HiltModules_KeyModule_ProvideFactory.provide()).build();
    }

    /**
     * Sets the tab texts first, then the tab drawables, each from a static HomePageConfig factory
     * called anew on every injection. Returns the same instance it received.
     */
    private HomeActivity injectHomeActivity2(HomeActivity instance) {
      HomeActivity_MembersInjector.injectTabTexts(instance, HomePageConfig_ProvideTabTextsFactory.provideTabTexts());
      HomeActivity_MembersInjector.injectTabDrawables(instance, HomePageConfig_ProvideTabDrawablesFactory.provideTabDrawables());
      return instance;
    }
  }

  // Per-ViewModel component. It holds the nine service-provider modules created by
  // ViewModelCBuilder, builds a new repository for every request, and lazily keeps one
  // SwitchingProvider per ViewModel type.
  private static final class ViewModelCImpl extends App_HiltComponents.ViewModelC {
    /**
     * The nine modules below feed the bind* static factories in the repository methods. They
     * belong to this ViewModelC alone.
     */
    private final AppServiceProvider appServiceProvider;

    private final AudioPageServiceProvider audioPageServiceProvider;

    private final AuthApiServiceProvider authApiServiceProvider;

    private final HelpFeedbackServiceProvider helpFeedbackServiceProvider;

    private final LoginServiceProvider loginServiceProvider;

    private final PayServiceProvider payServiceProvider;

    private final SplashServiceProvider splashServiceProvider;

    private final UploadFileServiceProvider uploadFileServiceProvider;

    private final UserInfoServiceProvider userInfoServiceProvider;

    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedC;

    private final ViewModelCImpl viewModelC = this;

    /**
     * The 28 provider fields start null and are filled on first use. They are volatile so a
     * provider stored by one thread is seen fully constructed by another.
     */
    private volatile Provider<AccountCancelViewModel> accountCancelViewModelProvider;

    private volatile Provider<ChangePasswordViewModel> changePasswordViewModelProvider;

    private volatile Provider<ChangePhoneViewModel> changePhoneViewModelProvider;

    private volatile Provider<ClearCacheViewModel> clearCacheViewModelProvider;

    private volatile Provider<CollectionViewModel> collectionViewModelProvider;

    private volatile Provider<HelpAsleepEffectDescViewModel> helpAsleepEffectDescViewModelProvider;

    private volatile Provider<HelpAsleepMusicDescViewModel> helpAsleepMusicDescViewModelProvider;

    private volatile Provider<HelpFeedbackViewModel> helpFeedbackViewModelProvider;

    private volatile Provider<HomeAlarmClockViewModel> homeAlarmClockViewModelProvider;

    private volatile Provider<HomeHelpAsleepTabViewModel> homeHelpAsleepTabViewModelProvider;

    private volatile Provider<HomeSleepTrendsViewModel> homeSleepTrendsViewModelProvider;

    private volatile Provider<HomeViewModel> homeViewModelProvider;

    private volatile Provider<LoginConfigViewModel> loginConfigViewModelProvider;

    private volatile Provider<LoginRegisterAndForgetCheckPhoneViewModel> loginRegisterAndForgetCheckPhoneViewModelProvider;

    private volatile Provider<LoginViewModel> loginViewModelProvider;

    private volatile Provider<MembershipRedeemViewModel> membershipRedeemViewModelProvider;

    private volatile Provider<MineAccountViewModel> mineAccountViewModelProvider;

    private volatile Provider<MineInformationViewModel> mineInformationViewModelProvider;

    private volatile Provider<MineSettingViewModel> mineSettingViewModelProvider;

    private volatile Provider<MineThirdAccountBindViewModel> mineThirdAccountBindViewModelProvider;

    private volatile Provider<MusicPlayViewModel> musicPlayViewModelProvider;

    private volatile Provider<PayVipViewModel> payVipViewModelProvider;

    private volatile Provider<PlaylistDescViewModel> playlistDescViewModelProvider;

    private volatile Provider<RingtoneSelectViewModel> ringtoneSelectViewModelProvider;

    private volatile Provider<SleepSoundViewModel> sleepSoundViewModelProvider;

    private volatile Provider<SoundFavoriteViewModel> soundFavoriteViewModelProvider;

    private volatile Provider<SplashViewModel> splashViewModelProvider;

    private volatile Provider<StartSleepViewModel> startSleepViewModelProvider;

    /**
     * Stores the modules and ancestors only. No repository or ViewModel is built until
     * SwitchingProvider.get asks for one.
     */
    private ViewModelCImpl(DaggerApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedC, AppServiceProvider appServiceProviderParam,
        AudioPageServiceProvider audioPageServiceProviderParam,
        AuthApiServiceProvider authApiServiceProviderParam,
        HelpFeedbackServiceProvider helpFeedbackServiceProviderParam,
        LoginServiceProvider loginServiceProviderParam,
        PayServiceProvider payServiceProviderParam,
        SplashServiceProvider splashServiceProviderParam,
        UploadFileServiceProvider uploadFileServiceProviderParam,
        UserInfoServiceProvider userInfoServiceProviderParam, SavedStateHandle savedStateHandleParam) {
      this.appServiceProvider = appServiceProviderParam;
      this.audioPageServiceProvider = audioPageServiceProviderParam;
      this.authApiServiceProvider = authApiServiceProviderParam;
      this.helpFeedbackServiceProvider = helpFeedbackServiceProviderParam;
      this.loginServiceProvider = loginServiceProviderParam;
      this.payServiceProvider = payServiceProviderParam;
      this.splashServiceProvider = splashServiceProviderParam;
      this.uploadFileServiceProvider = uploadFileServiceProviderParam;
      this.userInfoServiceProvider = userInfoServiceProviderParam;
      this.singletonC = singletonC;
      this.activityRetainedC = activityRetainedC;


    }

    /**
     * Each repository method here builds a new repository around a service obtained from this
     * ViewModelC's module. Example: SplashViewModel calls appConfigRepository() once and gets its
     * own AppConfigRepository, and HomeAlarmClockViewModel gets a different one.
     */
    private AppConfigRepository appConfigRepository() {
      return new AppConfigRepository(AppServiceProvider_BindAppConfigServiceFactory.bindAppConfigService(appServiceProvider));
    }

    private AudioPageRepository audioPageRepository() {
      return new AudioPageRepository(AudioPageServiceProvider_BindAudioPageServiceFactory.bindAudioPageService(audioPageServiceProvider));
    }

    private AuthApiRepository authApiRepository() {
      return new AuthApiRepository(AuthApiServiceProvider_BindAuthApiServiceFactory.bindAuthApiService(authApiServiceProvider));
    }

    /**
     * The one repository built on a root singleton. Each call returns a new CollectionRepository,
     * but all of them wrap the same CollectionService.
     */
    private CollectionRepository collectionRepository() {
      return new CollectionRepository(singletonC.collectionService());
    }

    private HelpFeedbackRepository helpFeedbackRepository() {
      return new HelpFeedbackRepository(HelpFeedbackServiceProvider_BindHelpFeedbackServiceFactory.bindHelpFeedbackService(helpFeedbackServiceProvider));
    }

    private LoginRepository loginRepository() {
      return new LoginRepository(LoginServiceProvider_BindLoginServiceFactory.bindLoginService(loginServiceProvider));
    }

    private PayRepository payRepository() {
      return new PayRepository(PayServiceProvider_BindPayServiceFactory.bindPayService(payServiceProvider));
    }

    private SplashRepository splashRepository() {
      return new SplashRepository(SplashServiceProvider_BindLoginServiceFactory.bindLoginService(splashServiceProvider));
    }

    private UploadFileRepository uploadFileRepository() {
      return new UploadFileRepository(UploadFileServiceProvider_BindUploadFileServiceFactory.bindUploadFileService(uploadFileServiceProvider));
    }

    private UserInfoRepository userInfoRepository() {
      return new UserInfoRepository(UserInfoServiceProvider_BindUploadFileServiceFactory.bindUploadFileService(userInfoServiceProvider));
    }

    // Each provider below is created lazily on first request and then reused.
    private Provider<AccountCancelViewModel> accountCancelViewModelProvider() {
      // The field is read once into a local, then filled without a lock. Two threads calling at
      // once can each create a SwitchingProvider, and the last write stays. Each provider carries
      // only the three component references and a fixed id, so either one builds the same kind of
      // ViewModel. The id 0 here must match case 0 in SwitchingProvider.get.
      Provider<AccountCancelViewModel> local = accountCancelViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 0);
        accountCancelViewModelProvider = local;
      }
      return local;
    }

    private Provider<ChangePasswordViewModel> changePasswordViewModelProvider() {
      Provider<ChangePasswordViewModel> local = changePasswordViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 1);
        changePasswordViewModelProvider = local;
      }
      return local;
    }

    private Provider<ChangePhoneViewModel> changePhoneViewModelProvider() {
      Provider<ChangePhoneViewModel> local = changePhoneViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 2);
        changePhoneViewModelProvider = local;
      }
      return local;
    }

    private Provider<ClearCacheViewModel> clearCacheViewModelProvider() {
      Provider<ClearCacheViewModel> local = clearCacheViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 3);
        clearCacheViewModelProvider = local;
      }
      return local;
    }

    private Provider<CollectionViewModel> collectionViewModelProvider() {
      Provider<CollectionViewModel> local = collectionViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 4);
        collectionViewModelProvider = local;
      }
      return local;
    }

    private Provider<HelpAsleepEffectDescViewModel> helpAsleepEffectDescViewModelProvider() {
      Provider<HelpAsleepEffectDescViewModel> local = helpAsleepEffectDescViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 5);
        helpAsleepEffectDescViewModelProvider = local;
      }
      return local;
    }

    private Provider<HelpAsleepMusicDescViewModel> helpAsleepMusicDescViewModelProvider() {
      Provider<HelpAsleepMusicDescViewModel> local = helpAsleepMusicDescViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 6);
        helpAsleepMusicDescViewModelProvider = local;
      }
      return local;
    }

    private Provider<HelpFeedbackViewModel> helpFeedbackViewModelProvider() {
      Provider<HelpFeedbackViewModel> local = helpFeedbackViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 7);
        helpFeedbackViewModelProvider = local;
      }
      return local;
    }

    private Provider<HomeAlarmClockViewModel> homeAlarmClockViewModelProvider() {
      Provider<HomeAlarmClockViewModel> local = homeAlarmClockViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 8);
        homeAlarmClockViewModelProvider = local;
      }
      return local;
    }

    private Provider<HomeHelpAsleepTabViewModel> homeHelpAsleepTabViewModelProvider() {
      Provider<HomeHelpAsleepTabViewModel> local = homeHelpAsleepTabViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 9);
        homeHelpAsleepTabViewModelProvider = local;
      }
      return local;
    }

    private Provider<HomeSleepTrendsViewModel> homeSleepTrendsViewModelProvider() {
      Provider<HomeSleepTrendsViewModel> local = homeSleepTrendsViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 10);
        homeSleepTrendsViewModelProvider = local;
      }
      return local;
    }

    private Provider<HomeViewModel> homeViewModelProvider() {
      Provider<HomeViewModel> local = homeViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 11);
        homeViewModelProvider = local;
      }
      return local;
    }

    private Provider<LoginConfigViewModel> loginConfigViewModelProvider() {
      Provider<LoginConfigViewModel> local = loginConfigViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 12);
        loginConfigViewModelProvider = local;
      }
      return local;
    }

    private Provider<LoginRegisterAndForgetCheckPhoneViewModel> loginRegisterAndForgetCheckPhoneViewModelProvider() {
      Provider<LoginRegisterAndForgetCheckPhoneViewModel> local = loginRegisterAndForgetCheckPhoneViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 13);
        loginRegisterAndForgetCheckPhoneViewModelProvider = local;
      }
      return local;
    }

    private Provider<LoginViewModel> loginViewModelProvider() {
      Provider<LoginViewModel> local = loginViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 14);
        loginViewModelProvider = local;
      }
      return local;
    }

    private Provider<MembershipRedeemViewModel> membershipRedeemViewModelProvider() {
      Provider<MembershipRedeemViewModel> local = membershipRedeemViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 15);
        membershipRedeemViewModelProvider = local;
      }
      return local;
    }

    private Provider<MineAccountViewModel> mineAccountViewModelProvider() {
      Provider<MineAccountViewModel> local = mineAccountViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 16);
        mineAccountViewModelProvider = local;
      }
      return local;
    }

    private Provider<MineInformationViewModel> mineInformationViewModelProvider() {
      Provider<MineInformationViewModel> local = mineInformationViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 17);
        mineInformationViewModelProvider = local;
      }
      return local;
    }

    private Provider<MineSettingViewModel> mineSettingViewModelProvider() {
      Provider<MineSettingViewModel> local = mineSettingViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 18);
        mineSettingViewModelProvider = local;
      }
      return local;
    }

    private Provider<MineThirdAccountBindViewModel> mineThirdAccountBindViewModelProvider() {
      Provider<MineThirdAccountBindViewModel> local = mineThirdAccountBindViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 19);
        mineThirdAccountBindViewModelProvider = local;
      }
      return local;
    }

    private Provider<MusicPlayViewModel> musicPlayViewModelProvider() {
      Provider<MusicPlayViewModel> local = musicPlayViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 20);
        musicPlayViewModelProvider = local;
      }
      return local;
    }

    private Provider<PayVipViewModel> payVipViewModelProvider() {
      Provider<PayVipViewModel> local = payVipViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 21);
        payVipViewModelProvider = local;
      }
      return local;
    }

    private Provider<PlaylistDescViewModel> playlistDescViewModelProvider() {
      Provider<PlaylistDescViewModel> local = playlistDescViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 22);
        playlistDescViewModelProvider = local;
      }
      return local;
    }

    private Provider<RingtoneSelectViewModel> ringtoneSelectViewModelProvider() {
      Provider<RingtoneSelectViewModel> local = ringtoneSelectViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 23);
        ringtoneSelectViewModelProvider = local;
      }
      return local;
    }

    private Provider<SleepSoundViewModel> sleepSoundViewModelProvider() {
      Provider<SleepSoundViewModel> local = sleepSoundViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 24);
        sleepSoundViewModelProvider = local;
      }
      return local;
    }

    private Provider<SoundFavoriteViewModel> soundFavoriteViewModelProvider() {
      Provider<SoundFavoriteViewModel> local = soundFavoriteViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 25);
        soundFavoriteViewModelProvider = local;
      }
      return local;
    }

    private Provider<SplashViewModel> splashViewModelProvider() {
      Provider<SplashViewModel> local = splashViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 26);
        splashViewModelProvider = local;
      }
      return local;
    }

    private Provider<StartSleepViewModel> startSleepViewModelProvider() {
      Provider<StartSleepViewModel> local = startSleepViewModelProvider;
      if (local == null) {
        local = new SwitchingProvider<>(singletonC, activityRetainedC, viewModelC, 27);
        startSleepViewModelProvider = local;
      }
      return local;
    }

    /**
     * Builds a new map on every call. Keys are fully qualified class names, so Hilt can look them
     * up by the requested class. Example: a request for HomeViewModel finds
     * homeViewModelProvider(), whose SwitchingProvider has id 11. Its get() returns new
     * HomeViewModel(audioPageRepository(), payRepository()). Providers are created when the map is
     * built, but no ViewModel is constructed until get() is called. The raw Provider cast lets
     * typed providers fit Provider<ViewModel>.
     */
    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(28)
          .put("com.dortemex.squirrelsleep.home.viewmodel.AccountCancelViewModel", ((Provider) (accountCancelViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.ChangePasswordViewModel", ((Provider) (changePasswordViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.ChangePhoneViewModel", ((Provider) (changePhoneViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.ClearCacheViewModel", ((Provider) (clearCacheViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel", ((Provider) (collectionViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.HelpAsleepEffectDescViewModel", ((Provider) (helpAsleepEffectDescViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.HelpAsleepMusicDescViewModel", ((Provider) (helpAsleepMusicDescViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.HelpFeedbackViewModel", ((Provider) (helpFeedbackViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.HomeAlarmClockViewModel", ((Provider) (homeAlarmClockViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.HomeHelpAsleepTabViewModel", ((Provider) (homeHelpAsleepTabViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel", ((Provider) (homeSleepTrendsViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel", ((Provider) (homeViewModelProvider())))
          .put("com.dortemex.squirrelsleep.login.viewmodel.LoginConfigViewModel", ((Provider) (loginConfigViewModelProvider())))
          .put("com.dortemex.squirrelsleep.login.viewmodel.LoginRegisterAndForgetCheckPhoneViewModel", ((Provider) (loginRegisterAndForgetCheckPhoneViewModelProvider())))
          .put("com.dortemex.squirrelsleep.login.viewmodel.LoginViewModel", ((Provider) (loginViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.MembershipRedeemViewModel", ((Provider) (membershipRedeemViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.MineAccountViewModel", ((Provider) (mineAccountViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.MineInformationViewModel", ((Provider) (mineInformationViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.MineSettingViewModel", ((Provider) (mineSettingViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.MineThirdAccountBindViewModel", ((Provider) (mineThirdAccountBindViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel", ((Provider) (musicPlayViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.PayVipViewModel", ((Provider) (payVipViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.PlaylistDescViewModel", ((Provider) (playlistDescViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.RingtoneSelectViewModel", ((Provider) (ringtoneSelectViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.SleepSoundViewModel", ((Provider) (sleepSoundViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.SoundFavoriteViewModel", ((Provider) (soundFavoriteViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel", ((Provider) (splashViewModelProvider())))
          .put("com.dortemex.squirrelsleep.home.viewmodel.StartSleepViewModel", ((Provider) (startSleepViewModelProvider()))).build();
    }

    /**
     * One class stands in for all 28 ViewModel providers, choosing the constructor by id. It
     * caches nothing: every get() builds a new ViewModel with new per-call repositories.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerApp_HiltComponents_SingletonC singletonC;

      private final ActivityRetainedCImpl activityRetainedC;

      private final ViewModelCImpl viewModelC;

      /**
       * Fixed at construction by the matching provider method in ViewModelCImpl, always within 0
       * to 27.
       */
      private final int id;

      SwitchingProvider(DaggerApp_HiltComponents_SingletonC singletonC,
          ActivityRetainedCImpl activityRetainedC, ViewModelCImpl viewModelC, int id) {
        this.singletonC = singletonC;
        this.activityRetainedC = activityRetainedC;
        this.viewModelC = viewModelC;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Root-level dependencies come from singletonC, and per-request repositories come from
        // viewModelC. Changing a constructor's parameters means editing the matching case here.
        switch (id) {
          case 0: // com.dortemex.squirrelsleep.home.viewmodel.AccountCancelViewModel 
          return (T) new AccountCancelViewModel(viewModelC.userInfoRepository());

          case 1: // com.dortemex.squirrelsleep.home.viewmodel.ChangePasswordViewModel 
          return (T) new ChangePasswordViewModel(viewModelC.authApiRepository());

          case 2: // com.dortemex.squirrelsleep.home.viewmodel.ChangePhoneViewModel 
          return (T) new ChangePhoneViewModel(viewModelC.authApiRepository());

          case 3: // com.dortemex.squirrelsleep.home.viewmodel.ClearCacheViewModel 
          // Gets the root singleton HomeSleepMonitorRepository, the same object that
          // HomeSleepTrendsViewModel receives.
          return (T) new ClearCacheViewModel(singletonC.sleepMonitorRepository());

          case 4: // com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel 
          // Mixes scopes: a new CollectionRepository wrapping the shared CollectionService, plus
          // the root singleton OssRepository.
          return (T) new CollectionViewModel(viewModelC.collectionRepository(), singletonC.ossRepository());

          case 5: // com.dortemex.squirrelsleep.home.viewmodel.HelpAsleepEffectDescViewModel 
          return (T) new HelpAsleepEffectDescViewModel(viewModelC.audioPageRepository());

          case 6: // com.dortemex.squirrelsleep.home.viewmodel.HelpAsleepMusicDescViewModel 
          return (T) new HelpAsleepMusicDescViewModel(viewModelC.audioPageRepository());

          case 7: // com.dortemex.squirrelsleep.home.viewmodel.HelpFeedbackViewModel 
          return (T) new HelpFeedbackViewModel(viewModelC.helpFeedbackRepository(), viewModelC.uploadFileRepository());

          case 8: // com.dortemex.squirrelsleep.home.viewmodel.HomeAlarmClockViewModel 
          return (T) new HomeAlarmClockViewModel(viewModelC.appConfigRepository());

          case 9: // com.dortemex.squirrelsleep.home.viewmodel.HomeHelpAsleepTabViewModel 
          return (T) new HomeHelpAsleepTabViewModel(viewModelC.audioPageRepository());

          case 10: // com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel 
          // The sleep monitor repository is the shared singleton, while the upload repository is
          // new to this ViewModel.
          return (T) new HomeSleepTrendsViewModel(singletonC.sleepMonitorRepository(), viewModelC.uploadFileRepository());

          case 11: // com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel 
          return (T) new HomeViewModel(viewModelC.audioPageRepository(), viewModelC.payRepository());

          case 12: // com.dortemex.squirrelsleep.login.viewmodel.LoginConfigViewModel 
          return (T) new LoginConfigViewModel(viewModelC.loginRepository());

          case 13: // com.dortemex.squirrelsleep.login.viewmodel.LoginRegisterAndForgetCheckPhoneViewModel 
          return (T) new LoginRegisterAndForgetCheckPhoneViewModel(viewModelC.loginRepository());

          case 14: // com.dortemex.squirrelsleep.login.viewmodel.LoginViewModel 
          return (T) new LoginViewModel(viewModelC.loginRepository());

          case 15: // com.dortemex.squirrelsleep.home.viewmodel.MembershipRedeemViewModel 
          return (T) new MembershipRedeemViewModel(viewModelC.payRepository());

          case 16: // com.dortemex.squirrelsleep.home.viewmodel.MineAccountViewModel 
          return (T) new MineAccountViewModel(viewModelC.loginRepository(), viewModelC.authApiRepository());

          case 17: // com.dortemex.squirrelsleep.home.viewmodel.MineInformationViewModel 
          return (T) new MineInformationViewModel(viewModelC.userInfoRepository(), viewModelC.uploadFileRepository());

          case 18: // com.dortemex.squirrelsleep.home.viewmodel.MineSettingViewModel 
          return (T) new MineSettingViewModel(viewModelC.userInfoRepository(), viewModelC.appConfigRepository());

          case 19: // com.dortemex.squirrelsleep.home.viewmodel.MineThirdAccountBindViewModel 
          return (T) new MineThirdAccountBindViewModel(viewModelC.authApiRepository());

          case 20: // com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel 
          // Built with no arguments, so it depends on nothing in this graph. SleepSoundViewModel
          // and StartSleepViewModel work the same way.
          return (T) new MusicPlayViewModel();

          case 21: // com.dortemex.squirrelsleep.home.viewmodel.PayVipViewModel 
          return (T) new PayVipViewModel(viewModelC.payRepository());

          case 22: // com.dortemex.squirrelsleep.home.viewmodel.PlaylistDescViewModel 
          return (T) new PlaylistDescViewModel(viewModelC.audioPageRepository());

          case 23: // com.dortemex.squirrelsleep.home.viewmodel.RingtoneSelectViewModel 
          return (T) new RingtoneSelectViewModel(viewModelC.audioPageRepository());

          case 24: // com.dortemex.squirrelsleep.home.viewmodel.SleepSoundViewModel 
          return (T) new SleepSoundViewModel();

          case 25: // com.dortemex.squirrelsleep.home.viewmodel.SoundFavoriteViewModel 
          return (T) new SoundFavoriteViewModel(viewModelC.audioPageRepository());

          case 26: // com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel 
          // Needs four repositories, each created anew here. Its CollectionRepository still wraps
          // the root's single CollectionService.
          return (T) new SplashViewModel(viewModelC.splashRepository(), viewModelC.audioPageRepository(), viewModelC.collectionRepository(), viewModelC.appConfigRepository());

          case 27: // com.dortemex.squirrelsleep.home.viewmodel.StartSleepViewModel 
          return (T) new StartSleepViewModel();

          // Reached only for an id outside the 28 cases. The AssertionError carries the bad id so
          // a mismatched provider method shows up at once.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Scope that outlives individual activity instances. It owns one lazily created lifecycle object
  // and parents both the activity and ViewModel components built under it.
  private static final class ActivityRetainedCImpl extends App_HiltComponents.ActivityRetainedC {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedC = this;

    /**
     * Holds a MemoizedSentinel until first use, then the lifecycle object. It is volatile for the
     * same publication reason as the root's singleton fields.
     */
    private volatile Object activityRetainedLifecycle = new MemoizedSentinel();

    private ActivityRetainedCImpl(DaggerApp_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
    }

    /**
     * Same double-checked, sentinel-locked creation as the root singletons. Each retained
     * component gets exactly one lifecycle object, no matter how many threads ask at once. It
     * returns Object, and getActivityRetainedLifecycle does the cast.
     */
    private Object activityRetainedLifecycle() {
      Object local = activityRetainedLifecycle;
      if (local instanceof MemoizedSentinel) {
        synchronized (local) {
          local = activityRetainedLifecycle;
          if (local instanceof MemoizedSentinel) {
            local = ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
            activityRetainedLifecycle = DoubleCheck.reentrantCheck(activityRetainedLifecycle, local);
          }
        }
      }
      return local;
    }

    /**
     * Passes this retained component to each new ActivityCBuilder. Activities built from it
     * therefore share its lifecycle object and feed the same retained component into their
     * ViewModel builders.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonC, activityRetainedC);
    }

    /**
     * Creates the lifecycle object on the first call and returns that same object on every later
     * call for this retained component.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return (ActivityRetainedLifecycle) activityRetainedLifecycle();
    }
  }
}
