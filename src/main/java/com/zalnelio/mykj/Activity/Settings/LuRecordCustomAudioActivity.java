/*
 * Records a short custom alarm sound with LuAMRAudioRecorder, lets the user play it back, and
 * uploads it to a camera device before saving the alarm configuration. The record button toggles
 * doStartRecord. Timer ticks grow recordSecond toward a 10-unit cap, and 3 is the minimum length.
 * Upload sends a text header plus the recorded bytes through cmd902. The device's ResponseStatus
 * arrives in didReceiveNotificationForName: a successful audio upload triggers a second PUT of
 * audioAlarmModel's parameters, and success on that closes the page. isRecording, recordSecond and
 * mAMRRecorder are shared by the click handlers, the timer and the back handling.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_AudioAlarmInfoModel;
import com.zalnelio.mykj.DisplayManager.audio.LuAMRAudioRecorder;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.Tools.SettingPageUtils;
import com.zalnelio.mykj.View.LuDonutProgress;
import com.smarx.notchlib.NotchScreenManager;

import java.io.FileInputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

public class LuRecordCustomAudioActivity extends LuBasicActivity
        implements LuDataCenter.LuDataCenterInterface {

    /**
     * Static alarm settings whose saveParam() text is sent as the second request once the device
     * accepts the audio; it must be set before a successful upload reply arrives.
     */
    public static zalnelio_AudioAlarmInfoModel audioAlarmModel;

    /**
     * Device found from the "devid" intent extra; the notification filter and both upload paths
     * read its devId and capabilities, so it must not be null.
     */
    public LuCameraModel mCamModel = null;

    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_state)
    TextView tv_state;
    @BindView(R.id.btn_test)
    Button btn_test;
    @BindView(R.id.btn_upload)
    Button btn_upload;
    @BindView(R.id.btn_record)
    ImageButton btn_record;
    @BindView(R.id.donut_progress)
    LuDonutProgress donut_progress;

    /**
     * Recorded length, counted in steps of 0.1 per timer tick. Stopping does not reset it, so the
     * test, stop and back checks see the last recording's length; only a new start sets it back to
     * 0.
     */
    float recordSecond = 0;
    /**
     * True from a start until a stop in doStartRecord; timer ticks count only while it is set, and
     * test and upload refuse to run while it is.
     */
    boolean isRecording = false;
    boolean isCanceled = false;

    /**
     * Created lazily on the first recording and then reused; its destRecordPath names the file
     * that upload reads.
     */
    LuAMRAudioRecorder mAMRRecorder = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_record_custom_audio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.device_setting_audio_alarm_type_custom));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        Intent intent = getIntent();
        String devid = intent.getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);

        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for device notifications each time the page becomes visible, so upload replies
        // reach didReceiveNotificationForName; doBackAction clears the registration.
        LuDataCenter.getInstance().setInterface(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // Once any recording has started, leaving asks for confirmation first; cancelling the
        // dialog keeps the user on the page.
        if (recordSecond > 0) {
            LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                    getString(R.string.custom_audio_not_save), new LuUtils.LuConfirmDialogInterface() {
                        @Override
                        public void didClickedOK() {
                            doBackAction();
                        }

                        @Override
                        public void didClickedCancel() {

                        }
                    });
        } else {
            doBackAction();
        }
    }

    public void loadDeviceInfo() {

    }

    @Override
    public void setupSubviews() {
        tv_time.setText("0" + getString(R.string.global_second));
    }

    /**
     * Stops any recording and the recorder, then unregisters from notifications before leaving, so
     * no later tick or device reply acts on the closed page. Reached from the back confirmation
     * and after a successful save.
     */
    void doBackAction() {
        isCanceled = true;
        doStartRecord(false);
        if (mAMRRecorder != null) {
            mAMRRecorder.stop();
        }
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    /**
     * Stopping keeps recordSecond. Starting resets the counter, label and progress ring to 0,
     * records into the lazily created recorder and starts the timer with 100, whose ticks drive
     * timerAction.
     */
    void doStartRecord(boolean isStart) {
        if (!isStart) {
            if (mAMRRecorder != null) {
                mAMRRecorder.stopRecord();
            }
            isRecording = false;
            btn_record.setSelected(false);
            donut_progress.setVisibility(View.GONE);
            tv_state.setText(R.string.custom_audio_start_tip);
            stopTimer();
        } else {
            // An existing recorder is stopped before the same instance records again.
            if (mAMRRecorder != null) {
                mAMRRecorder.stop();
            }

            isRecording = true;
            recordSecond = 0;
            tv_time.setText((int) recordSecond + getString(R.string.global_second));
            btn_record.setSelected(isRecording);
            donut_progress.setVisibility(View.VISIBLE);
            donut_progress.setProgress(0);
            tv_state.setText(R.string.custom_audio_stop_tip);

            if (mAMRRecorder == null) {
                mAMRRecorder = new LuAMRAudioRecorder(m_context, 1);
            }
            mAMRRecorder.startRecord();

            startTimer(100);
        }
    }

    @Override
    public void didReceiveNotificationForName(String name,
            String devid, JSONObject capacity) {
        // Replies for other devices are ignored.
        if (!devid.equals(mCamModel.devId)) {
            return;
        }

        LuLog.d(TAG, "name: " + name + " capacity: " + capacity);

        // The payload's "capacity" object carries requestURL and statusCode; statusCode "0" means
        // success in both steps below.
        if (name.equals("ResponseStatus")) {
            try {
                JSONObject jResponseStatus = capacity.getJSONObject("capacity");
                String requestURL = jResponseStatus.getString("requestURL");
                String statusCode = jResponseStatus.getString("statusCode");

                // Step one, the audio upload was answered. On success the alarm config goes out
                // next, to /System/1/AudioAlarmConfigV1 for devices that support car detection and
                // /System/AudioAlarmConfig otherwise, with a blank line between the request line
                // and the body. The loading dialog stays open until that second reply.
                if (requestURL.startsWith("/System/DeviceCustomFunction")) {
                    if (statusCode.equals("0")) {
                        String paramStr = audioAlarmModel.saveParam();
                        String cmdStr = (mCamModel.supportCarDetect() ?
                                "PUT /System/1/AudioAlarmConfigV1" : "PUT /System/AudioAlarmConfig")
                                + "\r\n\r\n";
                        cmdStr += paramStr;
                        DevicesManage.getInstance().cmd902(mCamModel.devId, cmdStr, "");
                    } else {
                        mDialog.close();
                        showMessage(m_context, R.string.global_save_failed);
                    }
                } else if (requestURL.startsWith("/System/AudioAlarmConfig") ||
                        requestURL.startsWith("/System/1/AudioAlarmConfigV1")) {
                    mDialog.close();
                    if (statusCode.equals("0")) {
                        showMessage(m_context, R.string.global_save_succeed);
                        doBackAction();
                    } else {
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reloadData() {
    }

    @Override
    public void timerAction() {
        // Each tick adds 0.1 while recording, so the counter reaches 10 after about 100 ticks. The
        // label shows the whole part, and the ring shows recordSecond / 10 * 100 percent; for
        // example, 2.5 gives 25. Views are updated through runOnUiThread so they are touched only
        // on the main thread.
        if (isRecording) {
            recordSecond += 0.1f;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_time.setText((int) recordSecond + getString(R.string.global_second));
                    donut_progress.setProgress((recordSecond / 10f) * 100);
                }
            });

            // At 10 the recording stops itself; the stop is posted to the main thread as well
            // because it changes views.
            if (recordSecond >= 10) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doStartRecord(false);
                    }
                });
            }
        }
    }

    @OnClick(R.id.btn_test)
    public void testBtnAction(View view) {
        if (isRecording) {
            showMessage(m_context, R.string.custom_audio_need_stop);
        } else {
            // Playback needs a finished recording of at least 3; recordSecond still holds the last
            // recording's length here.
            if (recordSecond < 3) {
                showMessage(m_context, R.string.custom_audio_short);
                return;
            }

            // 播放录音
            if (mAMRRecorder != null)
                mAMRRecorder.play();
        }
    }

    @OnClick(R.id.btn_upload)
    public void uploadBtnAction(View view) {
        if (isRecording) {
            showMessage(m_context, R.string.custom_audio_need_stop);
        } else {
            // AMR-capable devices: the whole file is read and prefixed with a text header whose
            // Payload-Length is the number of bytes read. For example, a 4000-byte file gives
            // Payload-Length:"4000". The request line here has no trailing blank line.
            if (mCamModel.supportAMR()) {
                if (mAMRRecorder == null || mAMRRecorder.destRecordPath == null) {
                    showMessage(m_context, R.string.custom_audio_short);
                    return;
                }

                try {
                    FileInputStream fis = new FileInputStream(mAMRRecorder.destRecordPath);

                    int readLen = fis.available();
                    // A larger file is only logged, and the whole file is still sent.
                    if (readLen > 15 * 1024) {
                        LuLog.i(TAG, "amr audio data must least than 15KB");
                    }

                    byte[] buffer = new byte[readLen];
                    readLen = fis.read(buffer);

                    String head_str = String.format(Locale.ENGLISH,
                            "Main-Command:\"1\"\r\n" +
                                    "Assist-Command:\"1\"\r\n" +
                                    "Payload-Length:\"%d\"\r\n" +
                                    "Content:\r\n\r\n", readLen);
                    byte[] cmd_bytes = new byte[head_str.length() + readLen];

                    System.arraycopy(head_str.getBytes(), 0, cmd_bytes, 0, head_str.length());
                    System.arraycopy(buffer, 0, cmd_bytes, head_str.length(), readLen);

                    // The loading dialog stays up until the device replies handled in
                    // didReceiveNotificationForName close it.
                    mDialog.showLoad(m_context, null, 0, -1, null);
                    DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /System/DeviceCustomFunction", cmd_bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Other devices need the same recorded file and build the same header and payload.
                if (mAMRRecorder == null || mAMRRecorder.destRecordPath == null) {
                    showMessage(m_context, R.string.custom_audio_short);
                    return;
                }

                try {
                    FileInputStream fis = new FileInputStream(mAMRRecorder.destRecordPath);
                    byte[] buffer = new byte[fis.available()];
                    int readLen = fis.read(buffer);
                    String head_str = String.format(Locale.ENGLISH,
                            "Main-Command:\"1\"\r\n" +
                                    "Assist-Command:\"1\"\r\n" +
                                    "Payload-Length:\"%d\"\r\n" +
                                    "Content:\r\n\r\n", readLen);
                    byte[] cmd_bytes = new byte[head_str.length() + readLen];

                    System.arraycopy(head_str.getBytes(), 0, cmd_bytes, 0, head_str.length());
                    System.arraycopy(buffer, 0, cmd_bytes, head_str.length(), readLen);

                    if (mCamModel.isDVRDevice() || mCamModel.isNVRDevice() || mCamModel.isHVRDevice()) {
                        String header = String.format(Locale.ENGLISH,
                                "<TransferRequestInfo>\n" +
                                        "    <RequestID>%s</RequestID>\n" +
                                        "    <ChannelID>%s</ChannelID>\n" +
                                        "    <Method>%s</Method>\n" +
                                        "    <Url>%s</Url>\n" +
                                        "    <RequestBody>",
                                "p2p_DeviceCustomFunction", "0", "PUT", "/System/DeviceCustomFunction");
                    } else {
                        mDialog.showLoad(m_context, null, 0, -1, null);
                        // Here the request line ends with a blank line, unlike the AMR branch.
                        DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /System/DeviceCustomFunction" + "\r\n\r\n", cmd_bytes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @OnClick(R.id.btn_record)
    public void recordBtnAction(View view) {
        if (isRecording) {
            // A recording can't be stopped by hand before 3; the timer stops it at 10.
            if (recordSecond < 3) {
                showMessage(m_context, R.string.custom_audio_short);
                return;
            }

            doStartRecord(false);
        } else {
            // Without the microphone permission, the tap only starts the permission flow and
            // returns. permissionSucceed just logs, so the user must tap again to record.
            if (LuUtils.lacksPermission(m_context, Manifest.permission.RECORD_AUDIO)) {
                LuRecordCustomAudioActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
                return;
            } else {
                doStartRecord(true);
            }
        }
    }

    public void permissionSucceed() {
        LuLog.d(TAG, "permissionSucceed");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to generated method
        LuRecordCustomAudioActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called when a rationale is due; it proceeds straight to the system permission request.
     */
    public void permissionShowRationable(PermissionRequest request) {
        LuLog.d(TAG, "permissionShowRationable");
        request.proceed();
    }

    /**
     * Offers to open the app settings, passing request code 3000; choosing cancel does nothing.
     */
    public void permissionDenied() {
        LuLog.d(TAG, "permissionDenied");
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                getString(R.string.need_record_audio_permission),
                getString(R.string.global_cancel),
                getString(R.string.global_goto),
                new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        SettingPageUtils.GoToSetting(LuRecordCustomAudioActivity.this, 3000);
                    }

                    @Override
                    public void didClickedCancel() {

                    }
                });
    }

    /**
     * Reached when the request was refused and no rationale is due any more; shows the same
     * settings prompt as permissionDenied.
     */
    public void permissionAskAgain() {
        LuLog.d(TAG, "permissionAskAgain");
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                getString(R.string.need_record_audio_permission),
                getString(R.string.global_cancel),
                getString(R.string.global_goto),
                new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        SettingPageUtils.GoToSetting(LuRecordCustomAudioActivity.this, 3000);
                    }

                    @Override
                    public void didClickedCancel() {

                    }
                });
    }
}
