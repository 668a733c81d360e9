/*
 * Guards two MainActivity entry points behind the same pair of location permissions. Each entry
 * point either runs the target method at once, offers a rationale through a PermissionRequest, or
 * asks the system with its own request code. MainActivity must forward its permission results to
 * onRequestPermissionsResult, which uses that code to pick which method to run on grant. The
 * rationale requests hold the activity weakly, and their proceed re-issues the same system
 * request.
 */
package com.telvodor.taxiexplorer.domains.main;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Requests the location permissions for MainActivity and dispatches the results
 * to its granted, rationale, denied and never-ask-again callbacks.
 */

final class MainActivityPermissionsDispatcher {
    /**
     * Both arrays name the same permissions; the codes 1 and 2 exist only so the result can be
     * routed back to the right method.
     */
    private static final int REQUEST_SHOWPERMISSIONINITIALIZE = 1;
    private static final String[] PERMISSION_SHOWPERMISSIONINITIALIZE = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private static final int REQUEST_SHOWPERMISSIONINITIALIZEWITHOUTLOADING = 2;
    private static final String[] PERMISSION_SHOWPERMISSIONINITIALIZEWITHOUTLOADING = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private MainActivityPermissionsDispatcher() {
    }

    /**
     * Example: with both permissions already granted, showPermissionInitialize runs directly and
     * no dialog appears. After an earlier plain denial, onPermissionShowRationale is called
     * instead. On a first request, the system dialog is shown with code 1.
     */
    static void showPermissionInitializeWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWPERMISSIONINITIALIZE)) {
            target.showPermissionInitialize();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPERMISSIONINITIALIZE)) {
                target.onPermissionShowRationale(new MainActivityShowPermissionInitializePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SHOWPERMISSIONINITIALIZE, REQUEST_SHOWPERMISSIONINITIALIZE);
            }
        }
    }

    /**
     * Mirrors the method above, but resolves to showPermissionInitializeWithOutLoading and uses
     * request code 2.
     */
    static void showPermissionInitializeWithOutLoadingWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWPERMISSIONINITIALIZEWITHOUTLOADING)) {
            target.showPermissionInitializeWithOutLoading();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPERMISSIONINITIALIZEWITHOUTLOADING)) {
                target.onPermissionShowRationale(new MainActivityShowPermissionInitializeWithOutLoadingPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SHOWPERMISSIONINITIALIZEWITHOUTLOADING, REQUEST_SHOWPERMISSIONINITIALIZEWITHOUTLOADING);
            }
        }
    }


    /**
     * verifyPermissions requires every entry in grantResults to be granted; a single denied entry
     * takes the failure branch.
     */
    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWPERMISSIONINITIALIZE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showPermissionInitialize();
                } else {
                    // After a denial, a true rationale flag means the user can still be asked,
                    // giving onPermissionDenied. A false flag means further requests will not show
                    // the dialog, giving onPermissionNeverAskAgain.
                    if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPERMISSIONINITIALIZE)) {
                        target.onPermissionDenied();
                    } else {
                        target.onPermissionNeverAskAgain();
                    }
                }
                break;
            case REQUEST_SHOWPERMISSIONINITIALIZEWITHOUTLOADING:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showPermissionInitializeWithOutLoading();
                } else {
                    if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPERMISSIONINITIALIZEWITHOUTLOADING)) {
                        target.onPermissionDenied();
                    } else {
                        target.onPermissionNeverAskAgain();
                    }
                }
                break;
            // Codes other than 1 and 2 are ignored, so results of other permission requests passed
            // in here have no effect.
            default:
                break;
        }
    }

    /**
     * The weak reference keeps a pending rationale from holding the activity alive; once the
     * activity is collected, proceed and cancel both return without acting.
     */
    private static final class MainActivityShowPermissionInitializePermissionRequest implements PermissionRequest {
        private final WeakReference<MainActivity> weakTarget;

        private MainActivityShowPermissionInitializePermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<MainActivity>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) return;

            // Re-requesting with code 1 routes the answer back through the first case of
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWPERMISSIONINITIALIZE, REQUEST_SHOWPERMISSIONINITIALIZE);
        }

        @Override
        public void cancel() {
            MainActivity target = weakTarget.get();
            if (target == null) return;

            // Declining the rationale is reported as an ordinary denial, never as never-ask-again.
            target.onPermissionDenied();
        }
    }

    /**
     * Identical to the class above apart from the permission array and request code 2, so a
     * granted result leads to showPermissionInitializeWithOutLoading.
     */
    private static final class MainActivityShowPermissionInitializeWithOutLoadingPermissionRequest implements PermissionRequest {
        private final WeakReference<MainActivity> weakTarget;

        private MainActivityShowPermissionInitializeWithOutLoadingPermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<MainActivity>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) return;

            ActivityCompat.requestPermissions(target, PERMISSION_SHOWPERMISSIONINITIALIZEWITHOUTLOADING, REQUEST_SHOWPERMISSIONINITIALIZEWITHOUTLOADING);
        }

        @Override
        public void cancel() {
            MainActivity target = weakTarget.get();
            if (target == null) return;

            target.onPermissionDenied();
        }
    }
}
