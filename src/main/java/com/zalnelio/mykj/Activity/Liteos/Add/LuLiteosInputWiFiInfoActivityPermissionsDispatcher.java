/*
 * Checks and requests the two location permissions for the Wi-Fi info screen and routes the
 * outcome to that screen's callbacks. permissionSucceedWithPermissionCheck calls permissionSucceed
 * when both permissions are held; otherwise it offers a rationale or asks the system using request
 * code 1. onRequestPermissionsResult then maps the grant results to permissionSucceed,
 * permissionAskAgain or permissionDenied.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LuLiteosInputWiFiInfoActivityPermissionsDispatcher {
    private static final int REQUEST_PERMISSIONSUCCEED = 1;

    /**
     * The pair is checked and requested as one unit: success needs both entries granted.
     */
    private static final String[] PERMISSION_PERMISSIONSUCCEED = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private LuLiteosInputWiFiInfoActivityPermissionsDispatcher() {
    }

    /**
     * On the rationale path the request object holds back the system prompt until proceed is
     * called, and the activity's permissionShowRationable calls it at once.
     */
    static void permissionSucceedWithPermissionCheck(LuLiteosInputWiFiInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONSUCCEED)) {
            target.permissionSucceed();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
                target.permissionShowRationable(new LuLiteosInputWiFiInfoActivityPermissionSucceedPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
            }
        }
    }

    /**
     * After a denial, a rationale flag of false means the user chose not to be asked again, which
     * leads to permissionAskAgain; true leads to permissionDenied. Request codes other than 1 are
     * ignored.
     */
    static void onRequestPermissionsResult(LuLiteosInputWiFiInfoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONSUCCEED:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.permissionSucceed();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
                        target.permissionAskAgain();
                    } else {
                        target.permissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity through a weak reference so a pending request does not keep a destroyed
     * screen alive; proceed and cancel do nothing once the activity is gone.
     */
    private static final class LuLiteosInputWiFiInfoActivityPermissionSucceedPermissionRequest implements PermissionRequest {
        private final WeakReference<LuLiteosInputWiFiInfoActivity> weakTarget;

        private LuLiteosInputWiFiInfoActivityPermissionSucceedPermissionRequest(LuLiteosInputWiFiInfoActivity target) {
            this.weakTarget = new WeakReference<LuLiteosInputWiFiInfoActivity>(target);
        }

        @Override
        public void proceed() {
            LuLiteosInputWiFiInfoActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
        }

        @Override
        public void cancel() {
            LuLiteosInputWiFiInfoActivity target = weakTarget.get();
            if (target == null) return;
            target.permissionDenied();
        }
    }
}
