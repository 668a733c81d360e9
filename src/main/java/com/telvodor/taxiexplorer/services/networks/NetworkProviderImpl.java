/*
 * Builds Retrofit API proxies and wraps their Flowable responses in shared error handling. The
 * configuration methods mutate this instance and return it for chaining, so their effects persist
 * for every caller. Logging and progress settings are read when provideApi builds a client,
 * headers are read on each request, and the filter flag is read when a response is wrapped.
 * transformResponse and verifyResponse run the same pipeline: NetworkFilter, then
 * ApiThrowableFilter, then the optional FilterChain, then a fallback to an empty stream.
 * transformResponse unwraps the payload, while verifyResponse keeps the whole response.
 */
package com.telvodor.taxiexplorer.services.networks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvodor.taxiexplorer.models.RestMessageResponse;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Publisher;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkProviderImpl implements NetworkProvider {
  /**
   * Static, so every client with progress enabled, from any instance, posts ProgressBus events to
   * this one bus.
   */
  public static EventBus PROGRESS_BUS = new EventBus();
  private FilterChain filterChain;
  private boolean enableFilter;
  private boolean isDebug;
  /**
   * The header interceptor reads this map on every request, so later addHeader calls also affect
   * proxies that were already built.
   */
  private Map<String, String> headers;
  private List<Interceptor> interceptorList;
  private List<Interceptor> networkInterceptorList;
  private ProgressListener progressListener;
  protected Context context;

  @Override
  public Context getContext() {
    return context;
  }

  @Override
  public HttpLoggingInterceptor.Level getLevel() {
    return HttpLoggingInterceptor.Level.BODY;
  }

  @SuppressLint("MissingPermission")
  @Override
  public boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // No active network, or one that is not connected, counts as unavailable.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  public NetworkProviderImpl(Context context, boolean isDebug) {
    this.context = context;
    this.isDebug = isDebug;
    this.headers = new HashMap<>();
    this.filterChain = new FilterChain();
    this.interceptorList = new ArrayList<>();
    this.networkInterceptorList = new ArrayList<>();
  }

  public Gson gson() {
    return createBuilder().create();
  }

  @Override
  public boolean isDebug() {
    return this.isDebug;
  }

  @Override
  public GsonBuilder createBuilder() {
    return new GsonBuilder();
  }

  @Override
  public NetworkProvider addDefaultHeader() {
    return this.addHeader("Content-Type", "application/json");
  }

  @Override
  public NetworkProvider addHeader(String key, String value) {
    headers.put(key, value);
    return this;
  }

  @Override
  public NetworkProvider addFilter(InterceptFilter filter) {
    this.filterChain.addFilter(filter);
    return this;
  }

  @Override
  public NetworkProvider clearFilter() {
    this.filterChain.clearFilter();
    return this;
  }

  @Override
  public NetworkProvider enableFilter(boolean enable) {
    this.enableFilter = enable;
    return this;
  }

  @Override
  public NetworkProvider enableProgress(boolean enable) {
    if (enable) {
      // The listener is captured when provideApi builds a client, so toggling this setting affects
      // only clients built afterwards.
      this.progressListener = (bytesRead, contentLength, done) -> PROGRESS_BUS
          .post(new ProgressBus(bytesRead, contentLength, done));
    } else {
      this.progressListener = null;
    }
    return this;
  }

  @Override
  public NetworkProvider addInterceptor(Interceptor interceptor) {
    this.interceptorList.add(interceptor);
    return this;
  }

  @Override
  public NetworkProvider addNetworkInterceptor(Interceptor interceptor) {
    this.networkInterceptorList.add(interceptor);
    return this;
  }

  @Override
  public <T> T provideApi(String baseUrl, Class<T> apiInterface) {
    // Each call builds a fresh OkHttpClient and Retrofit instance, applying getTimeout() seconds
    // to connect, read and write alike.
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    long timeOut = getTimeout();
    builder.connectTimeout(timeOut, TimeUnit.SECONDS);
    builder.readTimeout(timeOut, TimeUnit.SECONDS);
    builder.writeTimeout(timeOut, TimeUnit.SECONDS);
    builder.addInterceptor(chain -> {
      Request.Builder requestBuilder = chain.request().newBuilder();
      // If no header was ever added, the Content-Type default is written into the shared map at
      // request time and stays there for later requests.
      if (this.headers == null || this.headers.size() == 0) {
        this.addDefaultHeader();
      }
      for (Map.Entry<String, String> entry : this.headers.entrySet()) {
        requestBuilder.addHeader(entry.getKey(), entry.getValue());
      }

      return chain.proceed(requestBuilder.build());
    });

    // Added after the header interceptor, so the logged requests already include the shared
    // headers.
    if (isDebug()) {
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
      loggingInterceptor.setLevel(getLevel());
      builder.addInterceptor(loggingInterceptor);
    }

    if (this.progressListener != null) {
      Interceptor progressInterceptor = chain -> {
        Response originalResponse = chain.proceed(chain.request());
        ProgressResponseBody body = new ProgressResponseBody(originalResponse.body(),
            progressListener);
        return originalResponse.newBuilder().body(body).build();
      };
      builder.addNetworkInterceptor(progressInterceptor);
    }

    OkHttpClient client = builder.build();

    // Responses are decoded with the Gson from gson(), so overriding createBuilder changes
    // deserialization.
    Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(gson()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(client).build();

    return retrofit.create(apiInterface);

  }

  @Override
  public int getTimeout() {
    return 120;
  }

  @Override
  public <TResponse extends RestMessageResponse<TResult>, TResult> Flowable<TResult> transformResponse(
      Flowable<TResponse> response) {
    Flowable<TResult> result = response.observeOn(Schedulers.computation())
        .onErrorResumeNext(t -> {
          // When the device is offline, any error becomes code 1001; otherwise the error passes
          // unchanged to the next handler.
          return new NetworkFilter<TResponse>(NetworkProviderImpl.this).execute(t);
        })
        .onErrorResumeNext(new Function<Throwable, Publisher<? extends TResponse>>() {
          @Override
          public Publisher<? extends TResponse> apply(Throwable error) throws Exception {
            return new ApiThrowableFilter<TResponse>().execute(error);
          }
        }).flatMap(new Function<TResponse, Publisher<? extends TResult>>() {
          @Override
          public Publisher<? extends TResult> apply(TResponse response) throws Exception {
            return Flowable.just(response.getData());
          }
        });

    // Filters registered through addFilter apply only while enableFilter is true.
    Flowable<TResult> newResult = this.enableFilter ? filterChain.execute(result) : result;
    // onExceptionResumeNext resumes only on Exception instances, so those end as an empty
    // completed stream, while a plain Throwable still reaches the subscriber.
    return newResult.onExceptionResumeNext(Flowable.<TResult>empty());
  }

  @Override
  public <TResponse extends RestMessageResponse> Flowable<TResponse> verifyResponse(
      Flowable<TResponse> response) {
    // Same pipeline as transformResponse, except the whole response is passed on instead of its
    // data.
    Flowable<TResponse> result = response.observeOn(Schedulers.computation())
        .onErrorResumeNext(t -> {
          return new NetworkFilter<TResponse>(NetworkProviderImpl.this).execute(t);
        })
        .onErrorResumeNext(new Function<Throwable, Publisher<? extends TResponse>>() {
          @Override
          public Publisher<? extends TResponse> apply(Throwable error) throws Exception {
            return new ApiThrowableFilter<TResponse>().execute(error);
          }
        }).flatMap(new Function<TResponse, Publisher<? extends TResponse>>() {
          @Override
          public Publisher<? extends TResponse> apply(TResponse response) throws Exception {
            return Flowable.just(response);
          }
        });

    Flowable<TResponse> newResult = this.enableFilter ? filterChain.execute(result) : result;
    // As above, Exception errors complete the stream with no item.
    return newResult.onExceptionResumeNext(Flowable.<TResponse>empty());
  }

  protected FilterChain getFilterChain() {
    return filterChain;
  }

  protected boolean isEnableFilter() {
    return enableFilter;
  }
}
