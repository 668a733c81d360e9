/*
 * Drives the location permission flow for CitiesActivity. If both permissions are already held it
 * calls showPermissionInitialize directly. Otherwise it either hands a rationale request to the
 * activity or asks the system, using request code 0. onRequestPermissionsResult maps the system's
 * answer to one of three callbacks: granted, never ask again, or denied. A pending rationale
 * request keeps only a weak reference, so it never keeps the activity alive.
 */
package com.telvodor.taxiexplorer.domains.cities;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ConstantConditions")
final class CitiesActivityPermissionsDispatcher {
    /**
     * Fine and coarse location are requested together and treated as one unit.
     */
    private static final String[] PERMISSION_SHOWPERMISSIONINITIALIZE = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * The result handler matches this code; any other code is ignored.
     */
    private static final int REQUEST_SHOWPERMISSIONINITIALIZE = 0;

    private CitiesActivityPermissionsDispatcher() {
    }

    static void showPermissionInitializeWithPermissionCheck(@NonNull CitiesActivity target) {
        // Both permissions must already be held to skip the request.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWPERMISSIONINITIALIZE)) {
            target.showPermissionInitialize();
        } else {
            // When a rationale is due, the activity decides whether to proceed or cancel.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPERMISSIONINITIALIZE)) {
                target.onPermissionShowRationale(new CitiesActivityShowPermissionInitializePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SHOWPERMISSIONINITIALIZE, REQUEST_SHOWPERMISSIONINITIALIZE);
            }
        }
    }

    static void onRequestPermissionsResult(@NonNull CitiesActivity target, int requestCode, @NonNull int[] grantResults) {
        // Only request code 0 is handled; any other code does nothing.
        switch (requestCode) {
        case REQUEST_SHOWPERMISSIONINITIALIZE:
            // Runs the location flow only when the results report the permissions granted.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.showPermissionInitialize();
            } else {
                // Never ask again selected, or device policy prohibits the app from having that permission.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPERMISSIONINITIALIZE)) {
                    target.onPermissionNeverAskAgain();
                } else {
                    target.onPermissionDenied();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Lets the activity's rationale callback re-issue the request or report a denial later.
     */
    private static final class CitiesActivityShowPermissionInitializePermissionRequest implements PermissionRequest {
        private final WeakReference<CitiesActivity> weakTarget;

        private CitiesActivityShowPermissionInitializePermissionRequest(CitiesActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            CitiesActivity target = weakTarget.get();
            // If the activity has already been collected, proceeding does nothing.
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWPERMISSIONINITIALIZE, REQUEST_SHOWPERMISSIONINITIALIZE);
        }

        @Override
        public void cancel() {
            CitiesActivity target = weakTarget.get();
            if (target == null) return;
            // Cancelling the rationale counts as an ordinary denial.
            target.onPermissionDenied();
        }
    }
}
