/*
 * Sets UpgradeActivity's dataManager field from a Provider, asking the Provider for a value on
 * each injection.
 */
package com.telvodor.taxiexplorer.domains.upgrade;

import com.telvodor.taxiexplorer.services.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpgradeActivity_MembersInjector
    implements MembersInjector<UpgradeActivity> {
  /**
   * Kept for the injector's lifetime. get() is called on each injection, so how the Provider is
   * scoped decides whether instances are shared.
   */
  private final Provider<DataManager> dataManagerProvider;

  public UpgradeActivity_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<UpgradeActivity> create(Provider<DataManager> dataManagerProvider) {
    return new UpgradeActivity_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(UpgradeActivity instance) {
    // A null target is rejected before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataManager = dataManagerProvider.get();
  }

  /**
   * Static form of the same assignment, without the null check on the instance.
   */
  public static void injectDataManager(UpgradeActivity instance, Provider<DataManager> dataManagerProvider) {
    instance.dataManager = dataManagerProvider.get();
  }
}
