/*
 * Dagger Factory that builds ApiNetworkHelperImpl from providers of its two dependencies; create()
 * wraps those providers in a new factory.
 */
package com.telvodor.taxiexplorer.services.networks;

import com.telvodor.taxiexplorer.services.ApiErrorFilter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiNetworkHelperImpl_Factory implements Factory<ApiNetworkHelperImpl> {
  private final Provider<NetworkProvider> networkProvider;

  private final Provider<ApiErrorFilter> apiErrorFilterProvider;

  public ApiNetworkHelperImpl_Factory(
      Provider<NetworkProvider> networkProvider, Provider<ApiErrorFilter> apiErrorFilterProvider) {
    this.networkProvider = networkProvider;
    this.apiErrorFilterProvider = apiErrorFilterProvider;
  }

  @Override
  public ApiNetworkHelperImpl get() {
    // Each get() pulls fresh values from both providers and constructs a new instance, so any
    // sharing depends on how those providers are scoped.
    return new ApiNetworkHelperImpl(networkProvider.get(), apiErrorFilterProvider.get());
  }

  public static Factory<ApiNetworkHelperImpl> create(
      Provider<NetworkProvider> networkProvider, Provider<ApiErrorFilter> apiErrorFilterProvider) {
    return new ApiNetworkHelperImpl_Factory(networkProvider, apiErrorFilterProvider);
  }
}
