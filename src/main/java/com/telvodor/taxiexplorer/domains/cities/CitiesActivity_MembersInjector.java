/*
 * A Dagger members injector for CitiesActivity. It assigns the dataManager field from a Provider.
 * injectMembers rejects a null instance, while the static injectDataManager sets the field on
 * whatever instance it is given.
 */
package com.telvodor.taxiexplorer.domains.cities;

import com.telvodor.taxiexplorer.services.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CitiesActivity_MembersInjector implements MembersInjector<CitiesActivity> {
  private final Provider<DataManager> mDataManagerProvider;

  public CitiesActivity_MembersInjector(Provider<DataManager> dataManagerProvider) {
    this.mDataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<CitiesActivity> create(Provider<DataManager> dataManagerProvider) {
    return new CitiesActivity_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(CitiesActivity instance) {
    // A null target fails fast with an explicit NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every injection; whether this returns the same instance depends on
    // the DataManager binding.
    instance.dataManager = mDataManagerProvider.get();
  }

  public static void injectDataManager(
      CitiesActivity instance, Provider<DataManager> dataManagerProvider) {
    // Same assignment without the null check, using a provider passed in by the caller.
    instance.dataManager = dataManagerProvider.get();
  }
}
