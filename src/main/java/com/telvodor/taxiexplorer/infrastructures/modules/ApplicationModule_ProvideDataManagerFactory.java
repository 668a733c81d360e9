/*
 * Exposes ApplicationModule.provideDataManager as a Factory of DataManager. On every get it
 * fetches a DataManagerImpl from its provider and returns it through the module after a null check
 * that throws on null.
 */
package com.telvodor.taxiexplorer.infrastructures.modules;

import com.telvodor.taxiexplorer.services.DataManager;
import com.telvodor.taxiexplorer.services.DataManagerImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideDataManagerFactory
    implements Factory<DataManager> {
  private final ApplicationModule module;

  private final Provider<DataManagerImpl> dataManagerImplProvider;

  public ApplicationModule_ProvideDataManagerFactory(
      ApplicationModule module, Provider<DataManagerImpl> dataManagerImplProvider) {
    this.module = module;
    this.dataManagerImplProvider = dataManagerImplProvider;
  }

  @Override
  public DataManager get() {
    // The module method returns its parameter unchanged, so a null here could only come from the
    // implementation provider.
    return Preconditions.checkNotNull(
        module.provideDataManager(dataManagerImplProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DataManager> create(
      ApplicationModule module, Provider<DataManagerImpl> dataManagerImplProvider) {
    return new ApplicationModule_ProvideDataManagerFactory(module, dataManagerImplProvider);
  }

  /** Proxies {@link ApplicationModule#provideDataManager(DataManagerImpl)}. */
  public static DataManager proxyProvideDataManager(
      ApplicationModule instance, DataManagerImpl dataManagerImpl) {
    // Runs the same module call for direct use but skips the null check.
    return instance.provideDataManager(dataManagerImpl);
  }
}
