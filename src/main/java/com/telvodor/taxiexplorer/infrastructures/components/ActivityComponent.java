/*
 * Dagger component interface listing the screens that can receive field injection. Each inject
 * method takes one activity or fragment and fills its injected fields, using ActivityModule and
 * what ApplicationComponent provides. Scoped with ActivityScope, so scoped bindings live as long
 * as one built component. Dagger picks the method by the argument's static type, so only the
 * fields of that declared type are injected.
 */
package com.telvodor.taxiexplorer.infrastructures.components;

import com.telvodor.taxiexplorer.domains.cities.CitiesActivity;
import com.telvodor.taxiexplorer.domains.main.MainActivity;
import com.telvodor.taxiexplorer.domains.service_detail.CostBreakdownFragment;
import com.telvodor.taxiexplorer.domains.service_detail.ServiceDetailActivity;
import com.telvodor.taxiexplorer.domains.service_detail.TariffDetailFragment;
import com.telvodor.taxiexplorer.domains.services.ServicesActivity;
import com.telvodor.taxiexplorer.domains.upgrade.UpgradeActivity;
import com.telvodor.taxiexplorer.infrastructures.modules.ActivityModule;
import com.telvodor.taxiexplorer.infrastructures.scopes.ActivityScope;

import dagger.Component;

/**
 * One per activity or fragment; application-wide objects come from ApplicationComponent.
 */
@ActivityScope
@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {

  void inject(CitiesActivity activity);

  void inject(MainActivity activity);

  void inject(ServicesActivity activity);

  void inject(ServiceDetailActivity activity);

  void inject(UpgradeActivity activity);

  void inject(CostBreakdownFragment fragment);

  void inject(TariffDetailFragment fragment);
}
