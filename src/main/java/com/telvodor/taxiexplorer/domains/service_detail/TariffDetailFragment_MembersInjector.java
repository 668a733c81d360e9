/*
 * Sets the data manager on a TariffDetailFragment from a provider, taking a value from the
 * provider on each injection.
 */
package com.telvodor.taxiexplorer.domains.service_detail;

import com.telvodor.taxiexplorer.services.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TariffDetailFragment_MembersInjector implements MembersInjector<TariffDetailFragment> {
  private final Provider<DataManager> dataManagerProvider;

  public TariffDetailFragment_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<TariffDetailFragment> create(Provider<DataManager> dataManagerProvider) { 
      return new TariffDetailFragment_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(TariffDetailFragment instance) {
    // A null fragment fails here with an explicit message rather than at the field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataManager = dataManagerProvider.get();
  }

  /**
   * Static form of the same assignment, without the null check.
   */
  public static void injectDataManager(TariffDetailFragment instance, Provider<DataManager> dataManagerProvider) {
    instance.dataManager = dataManagerProvider.get();
  }
}
