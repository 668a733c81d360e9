/*
 * Prepares, in onCreate, the shared services that screens rely on: the AppUtils context, the
 * logger, Paper storage and the dependency graph. BaseActivity later reads the graph through
 * getComponent to build each screen's own component.
 */
package com.telvodor.taxiexplorer;

import android.app.Application;

import com.telvodor.taxiexplorer.infrastructures.components.ApplicationComponent;
import com.telvodor.taxiexplorer.infrastructures.components.DaggerApplicationComponent;
import com.telvodor.taxiexplorer.infrastructures.modules.ApplicationModule;
import com.telvodor.taxiexplorer.utils.AppLogger;
import com.telvodor.taxiexplorer.utils.AppUtils;

import io.paperdb.Paper;

import org.androidannotations.annotations.EApplication;

/**
 * Prepares, before any screen, what the screens rely on: AppUtils' context, logging, Paper
 * storage and the application component.
 */
@EApplication
public class MainApplication extends Application {

    /**
     * Application-wide dependency graph; BaseActivity.initInject passes it as the parent of every
     * activity component it builds.
     */
    private ApplicationComponent applicationComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        AppLogger.init();
        // Paper storage is ready from here on; BillingManager reads and writes the premium flag
        // through Paper.book().
        Paper.init(this);
        applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
    }

    /**
     * Returns null if called before onCreate has built the component.
     */
    public ApplicationComponent getComponent() {
        return applicationComponent;
    }
}
