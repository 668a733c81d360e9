/*
 * Joins the preferences, network and billing interfaces so callers inject one data-access type.
 */
package com.telvodor.taxiexplorer.services;

import com.telvodor.taxiexplorer.billing.BillingProvider;
import com.telvodor.taxiexplorer.services.networks.ApiNetworkHelper;
import com.telvodor.taxiexplorer.services.prefs.PreferencesHelper;

public interface DataManager extends PreferencesHelper, ApiNetworkHelper, BillingProvider {
}
