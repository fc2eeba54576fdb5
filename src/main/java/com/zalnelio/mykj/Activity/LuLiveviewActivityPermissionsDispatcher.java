/*
 * Runs the RECORD_AUDIO permission flow for LuLiveviewActivity.
 * permissionSucceedWithPermissionCheck either calls permissionSucceed at once, asks the activity
 * to show a rationale with a request object, or asks the system directly with request code 3.
 * onRequestPermissionsResult maps the system's answer to permissionSucceed, permissionAskAgain or
 * permissionDenied. The activity must forward its own onRequestPermissionsResult here for the
 * result to be handled.
 */
package com.zalnelio.mykj.Activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LuLiveviewActivityPermissionsDispatcher {
  /**
   * Request code that ties the system result back to this flow; other codes are ignored.
   */
  private static final int REQUEST_PERMISSIONSUCCEED = 3;

  private static final String[] PERMISSION_PERMISSIONSUCCEED = new String[] {"android.permission.RECORD_AUDIO"};

  private LuLiveviewActivityPermissionsDispatcher() {
  }

  static void permissionSucceedWithPermissionCheck(LuLiveviewActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONSUCCEED)) {
      target.permissionSucceed();
    } else {
      // The rationale path hands control to the activity, which must call proceed or cancel on the
      // request object.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
        target.permissionShowRationable(new LuLiveviewActivityPermissionSucceedPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
      }
    }
  }

  static void onRequestPermissionsResult(LuLiveviewActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PERMISSIONSUCCEED:
        // Granted only if every entry in grantResults is granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.permissionSucceed();
        } else {
          // A denial with no rationale to show is taken as a lasting refusal (permissionAskAgain);
          // a denial with a rationale is an ordinary one (permissionDenied).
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

  private static final class LuLiveviewActivityPermissionSucceedPermissionRequest implements PermissionRequest {
    /**
     * A weak reference, so a pending rationale does not keep a finished activity alive; proceed
     * and cancel do nothing once it is collected.
     */
    private final WeakReference<LuLiveviewActivity> weakTarget;

    private LuLiveviewActivityPermissionSucceedPermissionRequest(LuLiveviewActivity target) {
      this.weakTarget = new WeakReference<LuLiveviewActivity>(target);
    }

    @Override
    public void proceed() {
      LuLiveviewActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
    }

    @Override
    public void cancel() {
      LuLiveviewActivity target = weakTarget.get();
      if (target == null) return;
      target.permissionDenied();
    }
  }
}
