/*
 * Binds application-wide services for dependency injection. The held Application is handed out
 * both as the application Context and as itself, and the event bus is the library's default
 * instance. The network provider's Gson builder gets custom RestErrorResponse handling, and the
 * error filter wraps that provider. The last three methods return their injected implementation
 * unchanged.
 */
package com.telvodor.taxiexplorer.infrastructures.modules;

import android.app.Application;
import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.telvodor.taxiexplorer.infrastructures.scopes.ApplicationContext;
import com.telvodor.taxiexplorer.infrastructures.scopes.ApplicationScope;
import com.telvodor.taxiexplorer.models.RestErrorResponse;
import com.telvodor.taxiexplorer.services.ApiErrorFilter;
import com.telvodor.taxiexplorer.services.DataManager;
import com.telvodor.taxiexplorer.services.DataManagerImpl;
import com.telvodor.taxiexplorer.services.networks.ApiNetworkHelper;
import com.telvodor.taxiexplorer.services.networks.ApiNetworkHelperImpl;
import com.telvodor.taxiexplorer.services.networks.NetworkProvider;
import com.telvodor.taxiexplorer.services.networks.NetworkProviderImpl;
import com.telvodor.taxiexplorer.services.prefs.PreferencesHelper;
import com.telvodor.taxiexplorer.services.prefs.PreferencesHelperImpl;
import com.telvodor.taxiexplorer.utils.AppUtils;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;

@Module
public class ApplicationModule {

  private final Application application;

  public ApplicationModule(Application application) {

    this.application = application;
  }

  @ApplicationContext
  @Provides
  Context provideContext() {

    return application;
  }

  @ApplicationScope
  @Provides
  Application provideApplication() {

    return application;
  }

  @ApplicationScope
  @Provides
  public EventBus provideEventBus() {

    return EventBus.getDefault();
  }

  @ApplicationScope
  @Provides
  public NetworkProvider provideNetworkProvider(Application application) {

    return new NetworkProviderImpl(application, false) {

      @Override
      public GsonBuilder createBuilder() {

        // Starts from the parent's builder so its settings are kept, then adds the
        // RestErrorResponse adapters on top.
        GsonBuilder gsonBuilder = super.createBuilder();

        // Writes an error response as one JSON string primitive holding its JSON text from the
        // AppUtils Gson, so an object becomes a quoted string rather than a nested object.
        gsonBuilder.registerTypeAdapter(new TypeToken<RestErrorResponse>() {
        }.getType(), (JsonSerializer<RestErrorResponse>) (response, type, context) -> new JsonPrimitive(
            AppUtils.getGson().toJson(response)));

        // Decodes error responses with the Gson from AppUtils, not with the context passed into
        // the lambda.
        gsonBuilder.registerTypeAdapter(new TypeToken<RestErrorResponse>() {
        }.getType(), (JsonDeserializer<RestErrorResponse>) (json, typeOfT, context) -> {

          if (json.isJsonNull() || (json.isJsonArray()
              && ((JsonArray) json).size() <= 0)) { // null or an empty array yields no error response

            return null;
          }

          return AppUtils.getGson().fromJson(json, RestErrorResponse.class);
        });

        return gsonBuilder;
      }
    };
  }

  /**
   * Receives the NetworkProvider bound by this module, so the filter uses the same custom Gson
   * setup.
   */
  @ApplicationScope
  @Provides
  public ApiErrorFilter provideApiErrorFilter(NetworkProvider networkProvider) {

    return new ApiErrorFilter(networkProvider);
  }

  /**
   * These three use Singleton rather than ApplicationScope, and each binds its interface to the
   * implementation that Dagger builds and injects.
   */
  @Provides
  @Singleton
  ApiNetworkHelper provideApiHelper(ApiNetworkHelperImpl apiNetworkHelperImpl) {

    return apiNetworkHelperImpl;
  }

  @Provides
  @Singleton
  DataManager provideDataManager(DataManagerImpl dataManagerImpl) {

    return dataManagerImpl;
  }

  @Provides
  @Singleton
  PreferencesHelper providePreferencesHelper(PreferencesHelperImpl preferencesHelperImpl) {

    return preferencesHelperImpl;
  }
}
