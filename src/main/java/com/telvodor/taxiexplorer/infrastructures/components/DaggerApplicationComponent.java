/*
 * Wires the application's object graph around one ApplicationModule. The Builder takes the module,
 * and build runs the constructor, which calls initialize once. initialize links factories so that
 * each dependency is handed on as a provider, not as a ready object. The Context provider is the
 * only binding not wrapped in DoubleCheck, so getContext reaches the module on every call. The
 * first getDataManager pulls the whole chain: the context and preferences, then the API helper,
 * which needs the error filter and the network provider, which in turn needs the Application.
 */
package com.telvodor.taxiexplorer.infrastructures.components;

import android.app.Application;
import android.content.Context;

import com.telvodor.taxiexplorer.infrastructures.modules.ApplicationModule;
import com.telvodor.taxiexplorer.infrastructures.modules.ApplicationModule_ProvideApiErrorFilterFactory;
import com.telvodor.taxiexplorer.infrastructures.modules.ApplicationModule_ProvideApiHelperFactory;
import com.telvodor.taxiexplorer.infrastructures.modules.ApplicationModule_ProvideApplicationFactory;
import com.telvodor.taxiexplorer.infrastructures.modules.ApplicationModule_ProvideContextFactory;
import com.telvodor.taxiexplorer.infrastructures.modules.ApplicationModule_ProvideDataManagerFactory;
import com.telvodor.taxiexplorer.infrastructures.modules.ApplicationModule_ProvideNetworkProviderFactory;
import com.telvodor.taxiexplorer.infrastructures.modules.ApplicationModule_ProvidePreferencesHelperFactory;
import com.telvodor.taxiexplorer.services.ApiErrorFilter;
import com.telvodor.taxiexplorer.services.DataManager;
import com.telvodor.taxiexplorer.services.DataManagerImpl;
import com.telvodor.taxiexplorer.services.DataManagerImpl_Factory;
import com.telvodor.taxiexplorer.services.networks.ApiNetworkHelper;
import com.telvodor.taxiexplorer.services.networks.ApiNetworkHelperImpl;
import com.telvodor.taxiexplorer.services.networks.ApiNetworkHelperImpl_Factory;
import com.telvodor.taxiexplorer.services.networks.NetworkProvider;
import com.telvodor.taxiexplorer.services.prefs.PreferencesHelper;
import com.telvodor.taxiexplorer.services.prefs.PreferencesHelperImpl;
import com.telvodor.taxiexplorer.services.prefs.PreferencesHelperImpl_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Scoped bindings are wrapped in DoubleCheck, so each is built once per component, on first use.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Not wrapped, so each get calls the module's provideContext again, including each time another
   * binding asks for the context.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Made once from the context provider; providePreferencesHelperProvider below hands this same
   * instance out, through the module, as the PreferencesHelper interface.
   */
  private Provider<PreferencesHelperImpl> preferencesHelperImplProvider;

  private Provider<PreferencesHelper> providePreferencesHelperProvider;

  private Provider<Application> provideApplicationProvider;

  /**
   * Built from the Application provider. The error filter and the API helper both read this one
   * provider, so they share a single NetworkProvider.
   */
  private Provider<NetworkProvider> provideNetworkProvider;

  private Provider<ApiErrorFilter> provideApiErrorFilterProvider;

  private Provider<ApiNetworkHelperImpl> apiNetworkHelperImplProvider;

  private Provider<ApiNetworkHelper> provideApiHelperProvider;

  private Provider<DataManagerImpl> dataManagerImplProvider;

  private Provider<DataManager> provideDataManagerProvider;

  /**
   * Private, so a component can only be made through Builder.build, after the module has been
   * checked.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order of these assignments matters. Each factory is given the provider fields as they
   * stand when it is created, so a field used before it is assigned would be passed as null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.provideContextProvider =
        ApplicationModule_ProvideContextFactory.create(builder.applicationModule);
    this.preferencesHelperImplProvider =
        DoubleCheck.provider(PreferencesHelperImpl_Factory.create(provideContextProvider));
    this.providePreferencesHelperProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvidePreferencesHelperFactory.create(
                builder.applicationModule, preferencesHelperImplProvider));
    this.provideApplicationProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule));
    this.provideNetworkProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideNetworkProviderFactory.create(
                builder.applicationModule, provideApplicationProvider));
    this.provideApiErrorFilterProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideApiErrorFilterFactory.create(
                builder.applicationModule, provideNetworkProvider));
    this.apiNetworkHelperImplProvider =
        DoubleCheck.provider(
            ApiNetworkHelperImpl_Factory.create(
                provideNetworkProvider, provideApiErrorFilterProvider));
    this.provideApiHelperProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideApiHelperFactory.create(
                builder.applicationModule, apiNetworkHelperImplProvider));
    // DataManagerImpl gets the unwrapped context provider together with the single preferences
    // helper and the single API helper.
    this.dataManagerImplProvider =
        DoubleCheck.provider(
            DataManagerImpl_Factory.create(
                provideContextProvider, providePreferencesHelperProvider, provideApiHelperProvider));
    this.provideDataManagerProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideDataManagerFactory.create(
                builder.applicationModule, dataManagerImplProvider));
  }

  /**
   * Asks the module each time, since this provider has no DoubleCheck around it.
   */
  @Override
  public Context getContext() {
    return provideContextProvider.get();
  }

  @Override
  public Application getApplication() {
    return provideApplicationProvider.get();
  }

  @Override
  public DataManager getDataManager() {
    // The first call builds DataManagerImpl and everything it depends on. Later calls return that
    // same instance.
    return provideDataManagerProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {}

    /**
     * Throws IllegalStateException when applicationModule was never set. Each build makes a new
     * component, and each component holds its own once-made objects.
     */
    public ApplicationComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(
            ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // A null module fails here with a NullPointerException, not later in build.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
