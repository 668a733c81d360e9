/*
 * Performs the token-refresh call through the shared NetworkProvider and returns the verified
 * response stream. Each call configures the provider, builds a proxy, issues the request, then
 * passes the result through verifyResponse and the ApiErrorFilter transformer.
 */
package com.telvodor.taxiexplorer.services.networks;

import com.telvodor.taxiexplorer.ApiUrls;
import com.telvodor.taxiexplorer.models.RestMessageResponse;
import com.telvodor.taxiexplorer.services.ApiErrorFilter;

import io.reactivex.Flowable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApiNetworkHelperImpl implements ApiNetworkHelper {
  private NetworkProvider networkProvider;
  private ApiErrorFilter apiErrorFilter;

  @Inject
  public ApiNetworkHelperImpl(NetworkProvider networkProvider, ApiErrorFilter apiErrorFilter) {
    this.networkProvider = networkProvider;
    this.apiErrorFilter = apiErrorFilter;
  }

  @Override
  public Flowable<RestMessageResponse> refreshToken(String authorization) {
    // These calls mutate the provider itself, so the Content-Type header and the enabled filter
    // flag stay set for its other users.
    ApiEndPoint api = networkProvider.addDefaultHeader()
        .enableFilter(true)
        .provideApi(ApiUrls.API_ROOT_URL, ApiEndPoint.class);
    Flowable<RestMessageResponse> response = api.refreshToken(authorization);
    return networkProvider.verifyResponse(response).compose(apiErrorFilter.execute());
  }


}
