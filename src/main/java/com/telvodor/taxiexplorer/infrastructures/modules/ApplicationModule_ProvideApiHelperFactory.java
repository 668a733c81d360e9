/*
 * Exposes ApplicationModule.provideApiHelper as a Factory of ApiNetworkHelper. The get method
 * fetches an ApiNetworkHelperImpl from its provider, passes it through the module, and throws if
 * the module returns null.
 */
package com.telvodor.taxiexplorer.infrastructures.modules;

import com.telvodor.taxiexplorer.services.networks.ApiNetworkHelper;
import com.telvodor.taxiexplorer.services.networks.ApiNetworkHelperImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideApiHelperFactory
    implements Factory<ApiNetworkHelper> {
  private final ApplicationModule module;

  private final Provider<ApiNetworkHelperImpl> apiNetworkHelperImplProvider;

  public ApplicationModule_ProvideApiHelperFactory(
      ApplicationModule module, Provider<ApiNetworkHelperImpl> apiNetworkHelperImplProvider) {
    this.module = module;
    this.apiNetworkHelperImplProvider = apiNetworkHelperImplProvider;
  }

  @Override
  public ApiNetworkHelper get() {
    // The module returns its argument as is, so the instance is whatever the implementation
    // provider yields on this call.
    return Preconditions.checkNotNull(
        module.provideApiHelper(apiNetworkHelperImplProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiNetworkHelper> create(
      ApplicationModule module, Provider<ApiNetworkHelperImpl> apiNetworkHelperImplProvider) {
    return new ApplicationModule_ProvideApiHelperFactory(module, apiNetworkHelperImplProvider);
  }

  /** Proxies {@link ApplicationModule#provideApiHelper(ApiNetworkHelperImpl)}. */
  public static ApiNetworkHelper proxyProvideApiHelper(
      ApplicationModule instance, ApiNetworkHelperImpl apiNetworkHelperImpl) {
    // Calls the module directly without the null check, for callers that already hold both the
    // module and the implementation.
    return instance.provideApiHelper(apiNetworkHelperImpl);
  }
}
