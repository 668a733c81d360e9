package com.telvodor.taxiexplorer.services.networks;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.telvodor.taxiexplorer.models.RestMessageResponse;

import io.reactivex.Flowable;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Builds Retrofit APIs and maps their responses and errors. The setters return the provider
 * itself, so calls chain.
 */
public interface NetworkProvider {
  Context getContext();

  HttpLoggingInterceptor.Level getLevel();

  boolean isNetworkAvailable();

  boolean isDebug();

  GsonBuilder createBuilder();

  NetworkProvider addDefaultHeader();

  NetworkProvider addHeader(String key, String value);

  NetworkProvider addFilter(InterceptFilter filter);

  NetworkProvider clearFilter();

  NetworkProvider enableFilter(boolean enable);

  NetworkProvider enableProgress(boolean enable);

  NetworkProvider addInterceptor(Interceptor interceptor);

  NetworkProvider addNetworkInterceptor(Interceptor interceptor);

  <T> T provideApi(String baseUrl, Class<T> apiInterface);

  /**
   * Connect, read and write timeout, in seconds.
   */
  int getTimeout();

  /**
   * Emits the data of each response.
   */
  <TResponse extends RestMessageResponse<TResult>, TResult> Flowable<TResult> transformResponse(
      Flowable<TResponse> response);

  /**
   * Emits each whole response.
   */
  <TResponse extends RestMessageResponse> Flowable<TResponse> verifyResponse(
      Flowable<TResponse> response);
}
