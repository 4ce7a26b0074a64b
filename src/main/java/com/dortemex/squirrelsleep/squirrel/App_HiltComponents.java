/*
 * Declares the app's Dagger and Hilt component tree: one root component and seven subcomponents,
 * each tied to a scope annotation and to the modules and injector interfaces it serves. The
 * builder modules at the bottom make the parent-to-child links. The root leads to the
 * activity-retained and service components, activity-retained leads to activity and ViewModel,
 * activity leads to fragment and plain view, and fragment leads to view-with-fragment. A child
 * sees all of its ancestors' bindings but none of a sibling's, so the component a provider module
 * is installed in decides who can inject it.
 */
package com.dortemex.squirrelsleep.squirrel;

import com.dortemex.squirrelsleep.home.HomeActivity_GeneratedInjector;
import com.dortemex.squirrelsleep.home.adapter.HomeFragmentAdapter;
import com.dortemex.squirrelsleep.home.di.AppServiceProvider;
import com.dortemex.squirrelsleep.home.di.AudioPageServiceProvider;
import com.dortemex.squirrelsleep.home.di.AuthApiServiceProvider;
import com.dortemex.squirrelsleep.home.di.CollectionServiceProvider;
import com.dortemex.squirrelsleep.home.di.HelpFeedbackServiceProvider;
import com.dortemex.squirrelsleep.home.di.HomePageConfig;
import com.dortemex.squirrelsleep.home.di.OssRepoProvider;
import com.dortemex.squirrelsleep.home.di.PayServiceProvider;
import com.dortemex.squirrelsleep.home.di.SleepMonitorRepositoryProvider;
import com.dortemex.squirrelsleep.home.di.SplashServiceProvider;
import com.dortemex.squirrelsleep.home.di.UploadFileServiceProvider;
import com.dortemex.squirrelsleep.home.di.UserInfoServiceProvider;
import com.dortemex.squirrelsleep.home.ui.fallasleep.HelpAsleepMusicFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.fallasleep.HomeHelpAsleepFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.fallasleep.SoundEffectFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.fallasleep.TabHelpAsleepFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.favorite_history.SleepSoundFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.favorite_history.SoundFavoriteFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.home.DialogPlaylistDescFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.home.DialogSoundEffectMixFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.home.HomeHomeFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogAccountCancelFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogBindPhoneFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogChangePasswordByOldPasswordFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogChangePasswordBySmsCodeFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogChangePhoneFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogClearCacheFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogHelpFeedbackFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipCenterFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogMembershipRedemptionFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogMineAccountFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogMineInformationFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogMineSettingFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogSelectPayMethodFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.mine.DialogThirdAccountFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.report.DailyReportFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.report.HomeReportFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.report.SleepAnalysisFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.report.SleepGeneralCommentFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.report.SleepTrendsFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.startsleep.DialogAlarmRepeatFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.startsleep.DialogRingtoneSelectFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.startsleep.DialogSleepMonitorMenuFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.startsleep.DialogWorkAndRestFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.startsleep.HomeSleepFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.startsleep.SleepMonitorFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.ui.startsleep.SleepStartFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.home.viewmodel.AccountCancelViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.ChangePasswordViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.ChangePhoneViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.ClearCacheViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.CollectionViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.HelpAsleepEffectDescViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.HelpAsleepMusicDescViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.HelpFeedbackViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.HomeAlarmClockViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.HomeHelpAsleepTabViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.HomeSleepTrendsViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.HomeViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.MembershipRedeemViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.MineAccountViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.MineInformationViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.MineSettingViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.MineThirdAccountBindViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.MusicPlayViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.PayVipViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.PlaylistDescViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.RingtoneSelectViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.SleepSoundViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.SoundFavoriteViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.SplashViewModel_HiltModules;
import com.dortemex.squirrelsleep.home.viewmodel.StartSleepViewModel_HiltModules;
import com.dortemex.squirrelsleep.login.LoginActivity_GeneratedInjector;
import com.dortemex.squirrelsleep.login.di.LoginServiceProvider;
import com.dortemex.squirrelsleep.login.ui.DialogForgetPasswordFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.login.ui.LoginInWithCodeFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.login.ui.LoginInWithPasswordFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.login.ui.LoginRegisterFragment_GeneratedInjector;
import com.dortemex.squirrelsleep.login.viewmodel.LoginConfigViewModel_HiltModules;
import com.dortemex.squirrelsleep.login.viewmodel.LoginRegisterAndForgetCheckPhoneViewModel_HiltModules;
import com.dortemex.squirrelsleep.login.viewmodel.LoginViewModel_HiltModules;
import com.dortemex.squirrelsleep.squirrel.ui.SplashActivity_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;

import javax.inject.Singleton;

/**
 * Serves only as a namespace for the nested component and module types, which Dagger reads through
 * their annotations rather than through any instance of this outer class.
 */
public final class App_HiltComponents {
  /**
   * Private, so the holder is never instantiated.
   */
  private App_HiltComponents() {
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          CollectionServiceProvider.class,
          OssRepoProvider.class,
          SleepMonitorRepositoryProvider.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements App_GeneratedInjector,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  @Subcomponent(
      modules = {
          AccountCancelViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          ChangePasswordViewModel_HiltModules.KeyModule.class,
          ChangePhoneViewModel_HiltModules.KeyModule.class,
          ClearCacheViewModel_HiltModules.KeyModule.class,
          CollectionViewModel_HiltModules.KeyModule.class,
          HelpAsleepEffectDescViewModel_HiltModules.KeyModule.class,
          HelpAsleepMusicDescViewModel_HiltModules.KeyModule.class,
          HelpFeedbackViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HomeAlarmClockViewModel_HiltModules.KeyModule.class,
          HomeHelpAsleepTabViewModel_HiltModules.KeyModule.class,
          HomeSleepTrendsViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          LoginConfigViewModel_HiltModules.KeyModule.class,
          LoginRegisterAndForgetCheckPhoneViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MembershipRedeemViewModel_HiltModules.KeyModule.class,
          MineAccountViewModel_HiltModules.KeyModule.class,
          MineInformationViewModel_HiltModules.KeyModule.class,
          MineSettingViewModel_HiltModules.KeyModule.class,
          MineThirdAccountBindViewModel_HiltModules.KeyModule.class,
          MusicPlayViewModel_HiltModules.KeyModule.class,
          PayVipViewModel_HiltModules.KeyModule.class,
          PlaylistDescViewModel_HiltModules.KeyModule.class,
          RingtoneSelectViewModel_HiltModules.KeyModule.class,
          SleepSoundViewModel_HiltModules.KeyModule.class,
          SoundFavoriteViewModel_HiltModules.KeyModule.class,
          SplashViewModel_HiltModules.KeyModule.class,
          StartSleepViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // ActivityRetainedCBuilderModule binds this to ActivityRetainedComponentBuilder, and its
    // methods come from that Hilt interface, so nothing needs declaring in the body.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Built under ActivityRetainedC for each injected activity. It is the only component that
   * installs HomePageConfig, so those bindings reach activities and, through FragmentC, ViewC and
   * ViewWithFragmentC, their fragments and views, but not the sibling ViewModelC. It injects
   * HomeActivity, LoginActivity and SplashActivity. It also implements
   * HomeFragmentAdapter.HomeFragments, so whatever that interface declares is answered from this
   * graph. The view-model factory entry points supply an activity's default ViewModel factory, and
   * the fragment and view builder entry points let Hilt's managers create child components on
   * demand.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          HomePageConfig.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements HomeActivity_GeneratedInjector,
      HomeFragmentAdapter.HomeFragments,
      LoginActivity_GeneratedInjector,
      SplashActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // ActivityCBuilderModule, which ActivityRetainedC installs, binds this to
    // ActivityComponentBuilder; that is what makes ActivityC a child of the retained component
    // rather than of the root.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AppServiceProvider.class,
          AudioPageServiceProvider.class,
          AuthApiServiceProvider.class,
          HelpFeedbackServiceProvider.class,
          PayServiceProvider.class,
          UploadFileServiceProvider.class,
          UserInfoServiceProvider.class,
          AccountCancelViewModel_HiltModules.BindsModule.class,
          ChangePasswordViewModel_HiltModules.BindsModule.class,
          ChangePhoneViewModel_HiltModules.BindsModule.class,
          ClearCacheViewModel_HiltModules.BindsModule.class,
          CollectionViewModel_HiltModules.BindsModule.class,
          SplashServiceProvider.class,
          SplashViewModel_HiltModules.BindsModule.class,
          HelpFeedbackViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          HomeAlarmClockViewModel_HiltModules.BindsModule.class,
          HomeSleepTrendsViewModel_HiltModules.BindsModule.class,
          HelpAsleepEffectDescViewModel_HiltModules.BindsModule.class,
          HelpAsleepMusicDescViewModel_HiltModules.BindsModule.class,
          HomeHelpAsleepTabViewModel_HiltModules.BindsModule.class,
          MusicPlayViewModel_HiltModules.BindsModule.class,
          SleepSoundViewModel_HiltModules.BindsModule.class,
          LoginConfigViewModel_HiltModules.BindsModule.class,
          LoginRegisterAndForgetCheckPhoneViewModel_HiltModules.BindsModule.class,
          LoginServiceProvider.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MembershipRedeemViewModel_HiltModules.BindsModule.class,
          MineAccountViewModel_HiltModules.BindsModule.class,
          MineInformationViewModel_HiltModules.BindsModule.class,
          MineSettingViewModel_HiltModules.BindsModule.class,
          MineThirdAccountBindViewModel_HiltModules.BindsModule.class,
          PayVipViewModel_HiltModules.BindsModule.class,
          PlaylistDescViewModel_HiltModules.BindsModule.class,
          RingtoneSelectViewModel_HiltModules.BindsModule.class,
          SoundFavoriteViewModel_HiltModules.BindsModule.class,
          StartSleepViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // ViewModelCBuilderModule, installed in ActivityRetainedC, binds this to
    // ViewModelComponentBuilder, so each ViewModel graph also sees retained and singleton
    // bindings.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Component for Android services. It lists no modules and implements no service injector
   * interface here, so it offers only bindings inherited from SingletonC plus whatever its builder
   * passes in.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    /**
     * ServiceCBuilderModule, installed on the root, binds this builder, so services hang directly
     * off SingletonC and never see activity or ViewModel bindings.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * One graph per injected fragment, built as a child of ActivityC. Fragments therefore get
   * activity, retained and singleton bindings, including HomePageConfig, but not the providers
   * installed in ViewModelC. Two interfaces share the name SleepSoundFragment_GeneratedInjector,
   * one in favorite_history and one in report. The import covers the first, so the second is
   * written with its full package to keep both. FragmentEntryPoint supplies a fragment's default
   * ViewModel factory, and the view-with-fragment builder entry point lets views inside a fragment
   * get a ViewWithFragmentC built under it.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements HelpAsleepMusicFragment_GeneratedInjector,
      HomeHelpAsleepFragment_GeneratedInjector,
      SoundEffectFragment_GeneratedInjector,
      TabHelpAsleepFragment_GeneratedInjector,
      SleepSoundFragment_GeneratedInjector,
      SoundFavoriteFragment_GeneratedInjector,
      DialogPlaylistDescFragment_GeneratedInjector,
      DialogSoundEffectMixFragment_GeneratedInjector,
      HomeHomeFragment_GeneratedInjector,
      DialogAccountCancelFragment_GeneratedInjector,
      DialogBindPhoneFragment_GeneratedInjector,
      DialogChangePasswordByOldPasswordFragment_GeneratedInjector,
      DialogChangePasswordBySmsCodeFragment_GeneratedInjector,
      DialogChangePhoneFragment_GeneratedInjector,
      DialogClearCacheFragment_GeneratedInjector,
      DialogHelpFeedbackFragment_GeneratedInjector,
      DialogMembershipCenterFragment_GeneratedInjector,
      DialogMembershipRedemptionFragment_GeneratedInjector,
      DialogMineAccountFragment_GeneratedInjector,
      DialogMineInformationFragment_GeneratedInjector,
      DialogMineSettingFragment_GeneratedInjector,
      DialogSelectPayMethodFragment_GeneratedInjector,
      DialogThirdAccountFragment_GeneratedInjector,
      DailyReportFragment_GeneratedInjector,
      HomeReportFragment_GeneratedInjector,
      SleepAnalysisFragment_GeneratedInjector,
      SleepGeneralCommentFragment_GeneratedInjector,
      com.dortemex.squirrelsleep.home.ui.report.SleepSoundFragment_GeneratedInjector,
      SleepTrendsFragment_GeneratedInjector,
      DialogAlarmRepeatFragment_GeneratedInjector,
      DialogRingtoneSelectFragment_GeneratedInjector,
      DialogSleepMonitorMenuFragment_GeneratedInjector,
      DialogWorkAndRestFragment_GeneratedInjector,
      HomeSleepFragment_GeneratedInjector,
      SleepMonitorFragment_GeneratedInjector,
      SleepStartFragment_GeneratedInjector,
      DialogForgetPasswordFragment_GeneratedInjector,
      LoginInWithCodeFragment_GeneratedInjector,
      LoginInWithPasswordFragment_GeneratedInjector,
      LoginRegisterFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    // FragmentCBuilderModule, installed in ActivityC, binds this builder, which makes each
    // FragmentC a child of its activity's component.
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Bound by ViewWithFragmentCBuilderModule, which only FragmentC installs.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * For views tied only to an activity. As a child of ActivityC it sees activity bindings but no
   * fragment ones, and it lists no modules or injectors, so it adds nothing beyond what it
   * inherits.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Bound by ViewCBuilderModule, which ActivityC installs.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  @Module(
      subcomponents = ActivityRetainedC.class
  )
  @DisableInstallInCheck
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bindActivityRetainedComponentBuilder(
        ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, giving it ActivityC as a child.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  @DisableInstallInCheck
  interface ActivityCBuilderModule {
    /**
     * Aliases ActivityComponentBuilder to ActivityC.Builder, which is the builder that the
     * ActivityComponentBuilderEntryPoint on ActivityRetainedC returns.
     */
    @Binds
    ActivityComponentBuilder bindActivityComponentBuilder(ActivityC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC next to ActivityCBuilderModule, giving the retained component
   * its second child.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  @DisableInstallInCheck
  interface ViewModelCBuilderModule {
    /**
     * Aliases ViewModelComponentBuilder to ViewModelC.Builder, so the ViewModel factory path can
     * build one ViewModelC at a time.
     */
    @Binds
    ViewModelComponentBuilder bindViewModelComponentBuilder(ViewModelC.Builder builder);
  }

  /**
   * Installed in SingletonC, giving the root ServiceC as its second child.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  @DisableInstallInCheck
  interface ServiceCBuilderModule {
    /**
     * Aliases ServiceComponentBuilder to ServiceC.Builder, which is what the root's
     * ServiceComponentBuilderEntryPoint returns.
     */
    @Binds
    ServiceComponentBuilder bindServiceComponentBuilder(ServiceC.Builder builder);
  }

  /**
   * Installed in ActivityC, giving it FragmentC as a child.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  @DisableInstallInCheck
  interface FragmentCBuilderModule {
    /**
     * Aliases FragmentComponentBuilder to FragmentC.Builder, which is what ActivityC's
     * FragmentComponentBuilderEntryPoint returns.
     */
    @Binds
    FragmentComponentBuilder bindFragmentComponentBuilder(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC beside FragmentCBuilderModule, giving the activity component its second
   * child.
   */
  @Module(
      subcomponents = ViewC.class
  )
  @DisableInstallInCheck
  interface ViewCBuilderModule {
    /**
     * Aliases ViewComponentBuilder to ViewC.Builder, which is what ActivityC's
     * ViewComponentBuilderEntryPoint returns.
     */
    @Binds
    ViewComponentBuilder bindViewComponentBuilder(ViewC.Builder builder);
  }

  /**
   * Installed only in FragmentC, which is why ViewWithFragmentC sits one level below the fragment
   * graph.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  @DisableInstallInCheck
  interface ViewWithFragmentCBuilderModule {
    /**
     * Aliases ViewWithFragmentComponentBuilder to ViewWithFragmentC.Builder, which is what
     * FragmentC's ViewWithFragmentComponentBuilderEntryPoint returns.
     */
    @Binds
    ViewWithFragmentComponentBuilder bindViewWithFragmentComponentBuilder(
        ViewWithFragmentC.Builder builder);
  }
}
