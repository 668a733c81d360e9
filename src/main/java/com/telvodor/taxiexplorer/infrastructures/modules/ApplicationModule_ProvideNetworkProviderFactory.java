/*
 * Exposes ApplicationModule.provideNetworkProvider as a Factory of NetworkProvider. Each get takes
 * the Application from its provider and has the module build a new provider around it, rejecting a
 * null result.
 */
package com.telvodor.taxiexplorer.infrastructures.modules;

import android.app.Application;

import com.telvodor.taxiexplorer.services.networks.NetworkProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideNetworkProviderFactory
    implements Factory<NetworkProvider> {
  private final ApplicationModule module;

  private final Provider<Application> applicationProvider;

  public ApplicationModule_ProvideNetworkProviderFactory(
      ApplicationModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public NetworkProvider get() {
    // The module call constructs a new NetworkProviderImpl each time, so two get calls return two
    // distinct objects.
    return Preconditions.checkNotNull(
        module.provideNetworkProvider(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NetworkProvider> create(
      ApplicationModule module, Provider<Application> applicationProvider) {
    return new ApplicationModule_ProvideNetworkProviderFactory(module, applicationProvider);
  }
}
