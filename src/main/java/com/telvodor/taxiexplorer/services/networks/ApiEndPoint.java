/*
 * Declares the Retrofit endpoint that requests a token refresh, sending the caller's value as the
 * Authorization header.
 */
package com.telvodor.taxiexplorer.services.networks;

import com.telvodor.taxiexplorer.models.RestMessageResponse;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Header;

public interface ApiEndPoint {
  @GET("public/index.php/api/live-safety/refresh-token")
  Flowable<RestMessageResponse> refreshToken(@Header("Authorization") String authorization);

}
