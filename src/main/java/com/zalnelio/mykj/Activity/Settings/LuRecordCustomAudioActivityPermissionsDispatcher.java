/*
 * Runs the microphone permission check for the record page. If RECORD_AUDIO is already held it
 * calls permissionSucceed. If a rationale is due it hands a PermissionRequest to
 * permissionShowRationable. Otherwise it asks the system with request code 4. The activity
 * forwards onRequestPermissionsResult here, and that result is mapped back to one of its
 * callbacks.
 */
package com.zalnelio.mykj.Activity.Settings;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LuRecordCustomAudioActivityPermissionsDispatcher {

    private static final int REQUEST_PERMISSIONSUCCEED = 4;

    private static final String[] PERMISSION_PERMISSIONSUCCEED = new String[]{"android.permission.RECORD_AUDIO"};

    /**
     * Holds the activity weakly so a pending request does not keep it alive; proceed and cancel do
     * nothing once it is gone.
     */
    private static final class LuRecordCustomAudioActivityPermissionSucceedPermissionRequest implements PermissionRequest {
        private final WeakReference<LuRecordCustomAudioActivity> weakTarget;

        private LuRecordCustomAudioActivityPermissionSucceedPermissionRequest(LuRecordCustomAudioActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            LuRecordCustomAudioActivity target = this.weakTarget.get();
            if (target != null) {
                // Uses the same code 4 that onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(target, LuRecordCustomAudioActivityPermissionsDispatcher.PERMISSION_PERMISSIONSUCCEED, 4);
            }

        }

        @Override
        public void cancel() {
            LuRecordCustomAudioActivity target = this.weakTarget.get();
            if (target != null) {
                target.permissionDenied();
            }

        }
    }

    private LuRecordCustomAudioActivityPermissionsDispatcher() {
    }

    static void permissionSucceedWithPermissionCheck(LuRecordCustomAudioActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONSUCCEED)) {
            target.permissionSucceed();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
            target.permissionShowRationable(new LuRecordCustomAudioActivityPermissionSucceedPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, 4);
        }

    }

    static void onRequestPermissionsResult(LuRecordCustomAudioActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 4:
                // A grant goes to permissionSucceed. A refusal with no rationale due goes to
                // permissionAskAgain, and any other refusal goes to permissionDenied. Other
                // request codes are ignored.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.permissionSucceed();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PERMISSIONSUCCEED)) {
                    target.permissionAskAgain();
                } else {
                    target.permissionDenied();
                }
            default:
        }
    }
}
