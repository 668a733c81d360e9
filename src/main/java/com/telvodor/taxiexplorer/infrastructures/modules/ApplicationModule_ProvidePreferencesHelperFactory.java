/*
 * Exposes ApplicationModule.providePreferencesHelper as a Factory of PreferencesHelper. The
 * factory holds the module and a provider of PreferencesHelperImpl. The get method pulls an
 * implementation, passes it through the module, and throws a NullPointerException with a fixed
 * message if the result is null.
 */
package com.telvodor.taxiexplorer.infrastructures.modules;

import com.telvodor.taxiexplorer.services.prefs.PreferencesHelper;
import com.telvodor.taxiexplorer.services.prefs.PreferencesHelperImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvidePreferencesHelperFactory
    implements Factory<PreferencesHelper> {
  private final ApplicationModule module;

  private final Provider<PreferencesHelperImpl> preferencesHelperImplProvider;

  public ApplicationModule_ProvidePreferencesHelperFactory(
      ApplicationModule module,
      Provider<PreferencesHelperImpl> preferencesHelperImplProvider) {
    this.module = module;
    this.preferencesHelperImplProvider = preferencesHelperImplProvider;
  }

  @Override
  public PreferencesHelper get() {
    // The implementation provider is called on every get, so whether instances are shared depends
    // on that provider alone.
    return Preconditions.checkNotNull(
        module.providePreferencesHelper(preferencesHelperImplProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PreferencesHelper> create(
      ApplicationModule module,
      Provider<PreferencesHelperImpl> preferencesHelperImplProvider) {
    return new ApplicationModule_ProvidePreferencesHelperFactory(module, preferencesHelperImplProvider);
  }

  /** Proxies {@link ApplicationModule#providePreferencesHelper(PreferencesHelperImpl)}. */
  public static PreferencesHelper proxyProvidePreferencesHelper(
      ApplicationModule instance, PreferencesHelperImpl preferencesHelperImpl) {
    // Calls the module method directly, without the null check.
    return instance.providePreferencesHelper(preferencesHelperImpl);
  }
}
