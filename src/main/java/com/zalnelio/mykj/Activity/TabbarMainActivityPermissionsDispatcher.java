/*
 * Runs one runtime-permission request for six permissions on behalf of TabbarMainActivity and
 * routes the result to its callbacks. permissionSucceedWithPermissionCheck calls permissionSucceed
 * at once if all six are held. Otherwise it passes a PermissionRequest to
 * permissionShowRationable, or asks the system directly. onRequestPermissionsResult then matches
 * request code 6 and calls permissionSucceed, permissionAskAgain or permissionDenied.
 */
package com.zalnelio.mykj.Activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TabbarMainActivityPermissionsDispatcher {

    private static final int REQUEST_PERMISSIONSUCCEED = 6;

    /**
     * All of these must be granted for permissionSucceed to be called; a single denial counts as a
     * failure.
     */
    private static final String[] PERMISSION_PERMISSIONSUCCEED = new String[] {"android.permission.INTERNET", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_WIFI_STATE", "android.permission.CAMERA", "android.permission.POST_NOTIFICATIONS"};

    private TabbarMainActivityPermissionsDispatcher() {
    }

    static void permissionSucceedWithPermissionCheck(TabbarMainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONSUCCEED)) {
            target.permissionSucceed();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
                target.permissionShowRationable(new TabbarMainActivityPermissionSucceedPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
            }
        }
    }

    static void onRequestPermissionsResult(TabbarMainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONSUCCEED:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.permissionSucceed();
                } else {
                    // After a denial, rationale being no longer shown means the user blocked
                    // further prompts, which leads to permissionAskAgain; otherwise the result is
                    // a plain permissionDenied.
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
     * Holds the activity weakly so a pending request does not keep a destroyed activity alive;
     * proceed and cancel do nothing once it has been collected.
     */
    private static final class TabbarMainActivityPermissionSucceedPermissionRequest implements PermissionRequest {
        private final WeakReference<TabbarMainActivity> weakTarget;

        private TabbarMainActivityPermissionSucceedPermissionRequest(TabbarMainActivity target) {
            this.weakTarget = new WeakReference<TabbarMainActivity>(target);
        }

        @Override
        public void proceed() {
            TabbarMainActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
        }

        @Override
        public void cancel() {
            TabbarMainActivity target = weakTarget.get();
            if (target == null) return;
            target.permissionDenied();
        }
    }
}
