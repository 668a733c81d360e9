/*
 * Implements Dagger's MembersInjector for MainActivity. At injection time it takes a DataManager
 * from the provider and assigns it to the activity's dataManager field. The static
 * injectDataManager does the same for callers that hold only a provider.
 */
package com.telvodor.taxiexplorer.domains.main;

import com.telvodor.taxiexplorer.services.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets dataManager on a MainActivity from the provider.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DataManager> dataManagerProvider;

  public MainActivity_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<DataManager> dataManagerProvider) {
    return new MainActivity_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection, so whether activities share one DataManager depends on
    // the provider passed in.
    instance.dataManager = dataManagerProvider.get();
  }

  /**
   * Same assignment as injectMembers, without the null check.
   */
  public static void injectDataManager(MainActivity instance, Provider<DataManager> dataManagerProvider) {
    instance.dataManager = dataManagerProvider.get();
  }
}
