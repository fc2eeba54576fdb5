/*
 * Guards LuLiteosLiveviewActivity.permissionSucceed behind the RECORD_AUDIO permission.
 * permissionSucceedWithPermissionCheck runs it at once if the permission is granted. Otherwise it
 * either hands the activity a rationale request or asks the system directly. The activity must
 * forward its permission results to onRequestPermissionsResult, which routes them to the granted,
 * denied or ask-again handlers.
 */
package com.zalnelio.mykj.Activity.Liteos;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LuLiteosLiveviewActivityPermissionsDispatcher {
  /**
   * This request code must match the one checked in onRequestPermissionsResult, or the result is
   * ignored.
   */
  private static final int REQUEST_PERMISSIONSUCCEED = 2;

  private static final String[] PERMISSION_PERMISSIONSUCCEED = new String[] {"android.permission.RECORD_AUDIO"};

  private LuLiteosLiveviewActivityPermissionsDispatcher() {
  }

  static void permissionSucceedWithPermissionCheck(LuLiteosLiveviewActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONSUCCEED)) {
      target.permissionSucceed();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
        // The activity decides whether to call proceed or cancel on this request after explaining
        // why audio is needed.
        target.permissionShowRationable(new LuLiteosLiveviewActivityPermissionSucceedPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
      }
    }
  }

  static void onRequestPermissionsResult(LuLiteosLiveviewActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PERMISSIONSUCCEED:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.permissionSucceed();
      } else {
        // If the permission is denied and no rationale should be shown any more (for example after
        // "don't ask again"), permissionAskAgain runs; otherwise permissionDenied runs.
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

  private static final class LuLiteosLiveviewActivityPermissionSucceedPermissionRequest implements PermissionRequest {
    /**
     * A weak reference lets a pending rationale request avoid keeping a finished activity alive,
     * and proceed and cancel do nothing once it has been collected.
     */
    private final WeakReference<LuLiteosLiveviewActivity> weakTarget;

    private LuLiteosLiveviewActivityPermissionSucceedPermissionRequest(LuLiteosLiveviewActivity target) {
      this.weakTarget = new WeakReference<LuLiteosLiveviewActivity>(target);
    }

    @Override
    public void proceed() {
      LuLiteosLiveviewActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
    }

    @Override
    public void cancel() {
      LuLiteosLiveviewActivity target = weakTarget.get();
      if (target == null) return;
      target.permissionDenied();
    }
  }
}
