/*
 * Dagger factory for PreferencesHelperImpl: create wraps a Context provider, and each get call
 * builds a new instance from the Context that provider supplies at that time.
 */
package com.telvodor.taxiexplorer.services.prefs;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesHelperImpl_Factory implements Factory<PreferencesHelperImpl> {
  private final Provider<Context> contextProvider;

  public PreferencesHelperImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PreferencesHelperImpl get() {
    // No instance is cached here, so each get call runs the full constructor, including city
    // loading.
    return new PreferencesHelperImpl(contextProvider.get());
  }

  public static Factory<PreferencesHelperImpl> create(Provider<Context> contextProvider) {
    return new PreferencesHelperImpl_Factory(contextProvider);
  }
}
