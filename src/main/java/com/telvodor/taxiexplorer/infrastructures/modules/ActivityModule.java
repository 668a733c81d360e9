/*
 * Supplies activity-level objects for dependency injection. The wrapped activity serves as both
 * the Context and the FragmentActivity, while a new CompositeDisposable and SchedulerProviderImpl
 * are built once per activity scope.
 */
package com.telvodor.taxiexplorer.infrastructures.modules;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.telvodor.taxiexplorer.infrastructures.scopes.ActivityScope;
import com.telvodor.taxiexplorer.utils.rx.SchedulerProvider;
import com.telvodor.taxiexplorer.utils.rx.SchedulerProviderImpl;

import dagger.Module;
import dagger.Provides;

import io.reactivex.disposables.CompositeDisposable;

@Module
public class ActivityModule {

  private FragmentActivity mActivity;

  public ActivityModule(FragmentActivity activity) {

    mActivity = activity;
  }

  @ActivityScope
  @Provides
  Context provideContext() {

    return mActivity;
  }

  @ActivityScope
  @Provides
  FragmentActivity provideActivity() {

    return mActivity;
  }

  /**
   * ActivityScope gives one disposable container per activity component, so subscriptions added by
   * that activity's objects can be cleared together.
   */
  @ActivityScope
  @Provides
  CompositeDisposable provideCompositeDisposable() {

    return new CompositeDisposable();
  }

  @ActivityScope
  @Provides
  SchedulerProvider provideSchedulerProvider() {

    return new SchedulerProviderImpl();
  }
}
