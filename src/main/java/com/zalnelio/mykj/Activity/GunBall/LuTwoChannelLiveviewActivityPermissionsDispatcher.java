/*
 * Routes the live view screen's request for the record-audio permission. A check call either runs
 * the granted callback at once, hands the activity a rationale object, or asks the system
 * directly. The activity passes the system's answer to onRequestPermissionsResult, which turns it
 * into a granted, denied or ask-again callback. The direct request and the rationale's proceed
 * path both use request code 5, so the result handler recognises the answer from either path. The
 * rationale object holds the activity only weakly, so a pending prompt cannot keep a finished
 * activity alive.
 */
package com.zalnelio.mykj.Activity.GunBall;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LuTwoChannelLiveviewActivityPermissionsDispatcher {
  private static final String[] PERMISSION_PERMISSIONSUCCEED = new String[] {"android.permission.RECORD_AUDIO"};

  /**
   * The activity must pass the code it receives to onRequestPermissionsResult unchanged; the
   * switch ignores any value other than 5.
   */
  private static final int REQUEST_PERMISSIONSUCCEED = 5;

  private LuTwoChannelLiveviewActivityPermissionsDispatcher() {
  }

  static void permissionSucceedWithPermissionCheck(LuTwoChannelLiveviewActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONSUCCEED)) {
      target.permissionSucceed();
    } else {
      // Android returns true here only after the user has already refused once, so a first-time
      // request goes straight to the system dialog.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
        target.permissionShowRationable(new LuTwoChannelLiveviewActivityPermissionSucceedPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
      }
    }
  }

  static void onRequestPermissionsResult(LuTwoChannelLiveviewActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PERMISSIONSUCCEED:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.permissionSucceed();
        } else {
          // After a refusal, a false rationale flag means the system will not show the dialog
          // again, so the activity is told to send the user elsewhere rather than simply being
          // told of the denial.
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

  private static final class LuTwoChannelLiveviewActivityPermissionSucceedPermissionRequest implements PermissionRequest {
    private final WeakReference<LuTwoChannelLiveviewActivity> weakTarget;

    private LuTwoChannelLiveviewActivityPermissionSucceedPermissionRequest(LuTwoChannelLiveviewActivity target) {
      this.weakTarget = new WeakReference<LuTwoChannelLiveviewActivity>(target);
    }

    @Override
    public void proceed() {
      // If the activity has already been collected, proceed and cancel both do nothing.
      LuTwoChannelLiveviewActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
    }

    @Override
    public void cancel() {
      LuTwoChannelLiveviewActivity target = weakTarget.get();
      if (target == null) return;
      target.permissionDenied();
    }
  }
}
