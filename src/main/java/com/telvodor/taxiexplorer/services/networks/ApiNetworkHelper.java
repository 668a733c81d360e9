/*
 * Abstraction over the token-refresh request that exposes the server reply as a Flowable.
 */
package com.telvodor.taxiexplorer.services.networks;

import com.telvodor.taxiexplorer.models.RestMessageResponse;

import io.reactivex.Flowable;

public interface ApiNetworkHelper {
  Flowable<RestMessageResponse> refreshToken(String authorization);
}
