/*
 * Implements ActivityComponent. The Builder requires an ApplicationComponent, build() creates the
 * component, and initialize wraps that component's getDataManager in a Provider. Each inject
 * method then hands the provider to the target type's members injector, which assigns dataManager
 * on the instance. inject(ServiceDetailActivity) does nothing.
 */
package com.telvodor.taxiexplorer.infrastructures.components;

import com.telvodor.taxiexplorer.domains.cities.CitiesActivity;
import com.telvodor.taxiexplorer.domains.cities.CitiesActivity_MembersInjector;
import com.telvodor.taxiexplorer.domains.main.MainActivity;
import com.telvodor.taxiexplorer.domains.main.MainActivity_MembersInjector;
import com.telvodor.taxiexplorer.domains.service_detail.CostBreakdownFragment;
import com.telvodor.taxiexplorer.domains.service_detail.CostBreakdownFragment_MembersInjector;
import com.telvodor.taxiexplorer.domains.service_detail.ServiceDetailActivity;
import com.telvodor.taxiexplorer.domains.service_detail.TariffDetailFragment;
import com.telvodor.taxiexplorer.domains.service_detail.TariffDetailFragment_MembersInjector;
import com.telvodor.taxiexplorer.domains.services.ServicesActivity;
import com.telvodor.taxiexplorer.domains.services.ServicesActivity_MembersInjector;
import com.telvodor.taxiexplorer.domains.upgrade.UpgradeActivity;
import com.telvodor.taxiexplorer.domains.upgrade.UpgradeActivity_MembersInjector;
import com.telvodor.taxiexplorer.infrastructures.modules.ActivityModule;
import com.telvodor.taxiexplorer.services.DataManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * DataManager comes from the ApplicationComponent, so every activity component shares the
 * application's single instance. No ActivityModule binding is used by these injections.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Set once in initialize; every injection below goes through this one provider.
   */
  private Provider<DataManager> getDataManagerProvider;

  private DaggerActivityComponent(Builder builder) {
    // Runs once per component, so the provider is tied to the ApplicationComponent the builder
    // held at build time.
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.getDataManagerProvider =
        new com_telvodor_taxiexplorer_infrastructures_components_ApplicationComponent_getDataManager(
            builder.applicationComponent);
  }

  @Override
  public void inject(CitiesActivity activity) {
    injectCitiesActivity(activity);
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(ServicesActivity activity) {
    injectServicesActivity(activity);
  }

  @Override
  public void inject(ServiceDetailActivity activity) {}

  @Override
  public void inject(UpgradeActivity activity) {
    injectUpgradeActivity(activity);
  }

  @Override
  public void inject(CostBreakdownFragment fragment) {
    injectCostBreakdownFragment(fragment);
  }

  @Override
  public void inject(TariffDetailFragment fragment) {
    injectTariffDetailFragment(fragment);
  }

  private CitiesActivity injectCitiesActivity(CitiesActivity instance) {
    // The static helper is used, so no MembersInjector object is created per injection; the
    // provider's get() is called right away.
    CitiesActivity_MembersInjector.injectDataManager(instance, getDataManagerProvider);
    return instance;
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectDataManager(instance, getDataManagerProvider);
    return instance;
  }

  private ServicesActivity injectServicesActivity(ServicesActivity instance) {
    ServicesActivity_MembersInjector.injectDataManager(instance, getDataManagerProvider);
    return instance;
  }

  private UpgradeActivity injectUpgradeActivity(UpgradeActivity instance) {
    UpgradeActivity_MembersInjector.injectDataManager(instance, getDataManagerProvider);
    return instance;
  }

  private CostBreakdownFragment injectCostBreakdownFragment(CostBreakdownFragment instance) {
    CostBreakdownFragment_MembersInjector.injectDataManager(instance, getDataManagerProvider);
    return instance;
  }

  private TariffDetailFragment injectTariffDetailFragment(TariffDetailFragment instance) {
    TariffDetailFragment_MembersInjector.injectDataManager(instance, getDataManagerProvider);
    return instance;
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {}

    public ActivityComponent build() {
      // Without this check, the first injection would call getDataManager on a null component.
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This
     *     method is a no-op. For more, see https://google.github.io/dagger/unused-modules.
     */
    @Deprecated
    public Builder activityModule(ActivityModule activityModule) {
      // Still rejects null with NullPointerException, even though the module is then discarded.
      Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // A null argument throws here, so the check in build only catches the case where this was
      // never called.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }

  /**
   * Reads DataManager from the ApplicationComponent on each get().
   */
  private static class com_telvodor_taxiexplorer_infrastructures_components_ApplicationComponent_getDataManager
      implements Provider<DataManager> {
    private final ApplicationComponent applicationComponent;

    com_telvodor_taxiexplorer_infrastructures_components_ApplicationComponent_getDataManager(
        ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public DataManager get() {
      // A null DataManager from the application component throws NullPointerException with this
      // message instead of being injected.
      return Preconditions.checkNotNull(
          applicationComponent.getDataManager(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
