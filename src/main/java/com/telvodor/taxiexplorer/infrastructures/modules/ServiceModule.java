/*
 * Keeps the Service passed at construction; this module declares no provider methods.
 */
package com.telvodor.taxiexplorer.infrastructures.modules;

import android.app.Service;

import dagger.Module;

@Module
public class ServiceModule {

  private final Service service;

  public ServiceModule(Service service) {

    this.service = service;
  }
}
