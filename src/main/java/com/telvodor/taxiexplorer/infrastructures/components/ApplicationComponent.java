package com.telvodor.taxiexplorer.infrastructures.components;

import android.app.Application;
import android.content.Context;

import com.telvodor.taxiexplorer.infrastructures.modules.ApplicationModule;
import com.telvodor.taxiexplorer.infrastructures.scopes.ApplicationContext;
import com.telvodor.taxiexplorer.infrastructures.scopes.ApplicationScope;
import com.telvodor.taxiexplorer.services.DataManager;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Lives as long as the application. Both scopes are declared because ApplicationModule uses
 * both. The provision methods are what dependent components can use.
 */
@Singleton
@ApplicationScope
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

  @ApplicationContext
  Context getContext();

  Application getApplication();

  /**
   * The same instance on every call.
   */
  DataManager getDataManager();
}
