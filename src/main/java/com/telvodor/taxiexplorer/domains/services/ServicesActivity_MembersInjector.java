/*
 * Dagger members injector for ServicesActivity: it fills the dataManager field from the provider
 * it was built with.
 */
package com.telvodor.taxiexplorer.domains.services;

import com.telvodor.taxiexplorer.services.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServicesActivity_MembersInjector implements MembersInjector<ServicesActivity> {
  private final Provider<DataManager> dataManagerProvider;

  public ServicesActivity_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<ServicesActivity> create(Provider<DataManager> dataManagerProvider) {
    return new ServicesActivity_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(ServicesActivity instance) {
    // Null is rejected before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls the provider once; whether that yields a shared instance depends on how
    // DataManager is bound.
    instance.dataManager = dataManagerProvider.get();
  }

  /**
   * Static variant that fills the same field, without the null check.
   */
  public static void injectDataManager(
      ServicesActivity instance, Provider<DataManager> dataManagerProvider) {
    instance.dataManager = dataManagerProvider.get();
  }
}
