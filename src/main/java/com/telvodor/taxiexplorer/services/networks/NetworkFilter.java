/*
 * Error handler that always returns an error stream. When the device is offline it replaces the
 * error with an ApiThrowable carrying code 1001; otherwise it re-emits the original error.
 */
package com.telvodor.taxiexplorer.services.networks;

import io.reactivex.Flowable;

public class NetworkFilter<T> implements Filter<Throwable, Flowable<T>> {
  private NetworkProvider networkProvider;

  public NetworkFilter(NetworkProvider networkProvider) {
    this.networkProvider = networkProvider;
  }

  @Override
  public Flowable<T> execute(Throwable t) {
    if (!networkProvider.isNetworkAvailable()) {
      return Flowable.error(ApiThrowable.from(1001, "Network is not available"));
    } else {
      return Flowable.error(t);
    }
  }
}
