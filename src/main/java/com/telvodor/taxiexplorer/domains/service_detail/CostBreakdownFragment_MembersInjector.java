/*
 * Sets a CostBreakdownFragment's dataManager field from a DataManager provider, calling get on the
 * provider once per injection.
 */
package com.telvodor.taxiexplorer.domains.service_detail;

import com.telvodor.taxiexplorer.services.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CostBreakdownFragment_MembersInjector implements MembersInjector<CostBreakdownFragment> {
  private final Provider<DataManager> dataManagerProvider;

  public CostBreakdownFragment_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<CostBreakdownFragment> create(Provider<DataManager> dataManagerProvider) {
    return new CostBreakdownFragment_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(CostBreakdownFragment instance) {
    // A null instance is rejected with a NullPointerException; the static injectDataManager below
    // does no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataManager = dataManagerProvider.get();
  }

  public static void injectDataManager(CostBreakdownFragment instance, Provider<DataManager> dataManagerProvider) {
    instance.dataManager = dataManagerProvider.get();
  }
}
