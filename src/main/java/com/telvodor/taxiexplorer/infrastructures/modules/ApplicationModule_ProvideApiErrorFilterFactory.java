/*
 * Supplies ApiErrorFilter instances to the injection graph. Each get call pulls a NetworkProvider
 * from its provider, passes it to ApplicationModule.provideApiErrorFilter, and rejects a null
 * result with a NullPointerException.
 */
package com.telvodor.taxiexplorer.infrastructures.modules;

import com.telvodor.taxiexplorer.services.ApiErrorFilter;
import com.telvodor.taxiexplorer.services.networks.NetworkProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideApiErrorFilterFactory
    implements Factory<ApiErrorFilter> {
  private final ApplicationModule module;

  private final Provider<NetworkProvider> networkProvider;

  public ApplicationModule_ProvideApiErrorFilterFactory(
      ApplicationModule module, Provider<NetworkProvider> networkProvider) {
    this.module = module;
    this.networkProvider = networkProvider;
  }

  @Override
  public ApiErrorFilter get() {
    // Nothing is cached here, so each call asks the module again and builds a new filter unless
    // the caller keeps the result.
    return Preconditions.checkNotNull(
        module.provideApiErrorFilter(networkProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiErrorFilter> create(
      ApplicationModule module, Provider<NetworkProvider> networkProvider) {
    return new ApplicationModule_ProvideApiErrorFilterFactory(module, networkProvider);
  }
}
