/*
 * A Dagger Factory that builds DataManagerImpl from three providers, one per constructor argument.
 */
package com.telvodor.taxiexplorer.services;

import android.content.Context;

import com.telvodor.taxiexplorer.services.networks.ApiNetworkHelper;
import com.telvodor.taxiexplorer.services.prefs.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataManagerImpl_Factory implements Factory<DataManagerImpl> {
  /**
   * The providers are held rather than their values, so dependencies are resolved on each get
   * instead of at construction.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  private final Provider<ApiNetworkHelper> apiNetworkHelperProvider;

  public DataManagerImpl_Factory(
      Provider<Context> contextProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<ApiNetworkHelper> apiNetworkHelperProvider) {
    this.contextProvider = contextProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
    this.apiNetworkHelperProvider = apiNetworkHelperProvider;
  }

  @Override
  public DataManagerImpl get() {
    return new DataManagerImpl(
        contextProvider.get(),
        preferencesHelperProvider.get(),
        apiNetworkHelperProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, typed as the Factory interface.
   */
  public static Factory<DataManagerImpl> create(
      Provider<Context> contextProvider,
      Provider<PreferencesHelper> preferencesHelperProvider,
      Provider<ApiNetworkHelper> apiNetworkHelperProvider) {
    return new DataManagerImpl_Factory(
        contextProvider, preferencesHelperProvider, apiNetworkHelperProvider);
  }
}
