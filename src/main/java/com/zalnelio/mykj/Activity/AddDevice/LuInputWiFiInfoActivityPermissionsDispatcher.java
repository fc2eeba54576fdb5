/*
 * Drives the location-permission check for LuInputWiFiInfoActivity, which needs both fine and
 * coarse location. permissionSucceedWithPermissionCheck calls permissionSucceed at once if both
 * are granted. Otherwise it either hands a request object to permissionShowRationable or asks the
 * system directly under request code 0. The activity forwards onRequestPermissionsResult here, and
 * the answer is mapped to permissionSucceed, permissionAskAgain or permissionDenied.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LuInputWiFiInfoActivityPermissionsDispatcher {
  private static final int REQUEST_PERMISSIONSUCCEED = 0;

  private static final String[] PERMISSION_PERMISSIONSUCCEED = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private LuInputWiFiInfoActivityPermissionsDispatcher() {
  }

  static void permissionSucceedWithPermissionCheck(LuInputWiFiInfoActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONSUCCEED)) {
      target.permissionSucceed();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
        target.permissionShowRationable(new LuInputWiFiInfoActivityPermissionSucceedPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
      }
    }
  }

  static void onRequestPermissionsResult(LuInputWiFiInfoActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PERMISSIONSUCCEED:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.permissionSucceed();
      } else {
        // After a refusal, no rationale means the user chose not to be asked again, so
        // permissionAskAgain is called. Otherwise it is a plain denial.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
          target.permissionAskAgain();
        } else {
          target.permissionDenied();
        }
      }
      break;
      // Codes other than 0 belong to other requests and are ignored.
      default:
      break;
    }
  }

  private static final class LuInputWiFiInfoActivityPermissionSucceedPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending request does not keep a finished activity alive. Once the activity
     * is collected, proceed and cancel do nothing.
     */
    private final WeakReference<LuInputWiFiInfoActivity> weakTarget;

    private LuInputWiFiInfoActivityPermissionSucceedPermissionRequest(LuInputWiFiInfoActivity target) {
      this.weakTarget = new WeakReference<LuInputWiFiInfoActivity>(target);
    }

    @Override
    public void proceed() {
      LuInputWiFiInfoActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
    }

    @Override
    public void cancel() {
      LuInputWiFiInfoActivity target = weakTarget.get();
      if (target == null) return;
      target.permissionDenied();
    }
  }
}
