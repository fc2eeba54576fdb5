/*
 * Shows a camera's memory card usage and formats the card on request. When the device info has
 * loaded, didLoadDeviceInfo reads the used and total sizes from the shared devInfoModel and fills
 * the text views and donut on the UI thread. formatBtnAction asks for confirmation, then
 * doFormatSDCard shows a loading dialog and registers a one-shot callback for command 520. It then
 * sends {"cmdId":520} over loginHandler. The callback parses formatRet from the reply, updates
 * devInfoModel on success, and every path closes the dialog and shows a result message on the UI
 * thread.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuDonutProgress;
import com.linkwil.easycamsdk.EasyCamApi;
import com.smarx.notchlib.NotchScreenManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LuLiteosDiskInfoActivity extends LuLiteosSettingBasicActivity {

    @BindView(R.id.tv_used_capacity)
    TextView tv_used_capacity;
    @BindView(R.id.tv_total_capacity)
    TextView tv_total_capacity;
    @BindView(R.id.tv_percent)
    TextView tv_percent;
    @BindView(R.id.tv_description)
    TextView tv_description;
    @BindView(R.id.donut_progress)
    LuDonutProgress donut_progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.liteos_setting_sdcard));

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        //set TitleBar translucent
        translucentStatusBar();

        setupSubviews();
    }

    /**
     * 加载设备信息完成
     */
    @Override
    public void didLoadDeviceInfo() {
        // The views are changed inside runOnUiThread because Android only lets the main thread
        // touch views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Locale.ENGLISH keeps a dot as the decimal separator on every device locale, so
                // 1234.56 prints as "1234.6". The %.1f format also means sdUsedMB and sdTotalMB
                // are floating-point values.
                tv_used_capacity.setText(String.format(Locale.ENGLISH, "%.1f", devInfoModel.sdUsedMB));
                tv_total_capacity.setText(String.format(Locale.ENGLISH, "/%.1f", devInfoModel.sdTotalMB));
                tv_description.setText(getString(R.string.liteos_diskinfo_usedinfo_total) + String.format(Locale.ENGLISH, " %.1f", devInfoModel.sdTotalMB));

                // The percentage is used*100/total, truncated by the int cast. For example, 750.5
                // used of 3000 gives 25.016, which becomes 25. With a zero total, the floating
                // division gives Infinity or NaN, which the cast turns into Integer.MAX_VALUE or
                // 0.
                int usedPercent = (int) ((devInfoModel.sdUsedMB * 100) / devInfoModel.sdTotalMB);
                donut_progress.setProgress(usedPercent);
                // %% prints a literal percent sign, so 25 shows as "25%".
                tv_percent.setText(String.format(Locale.ENGLISH, "%d%%", usedPercent));
            }
        });
    }

    /**
     * This override is empty, so the setupSubviews call in onCreate does nothing here.
     */
    @Override
    public void setupSubviews() {

    }

    //格式化存储卡
    public void formatBtnAction(View v) {
        // Only the OK button leads to formatting; Cancel just closes the dialog.
        LuUtils.showConfirmDialog(m_context, getString(R.string.device_setting_disk_format), getString(R.string.device_setting_disk_format_confirm), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                doFormatSDCard();
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }

    void doFormatSDCard() {
        // The loading dialog stays up until one of the callback's paths closes it.
        mDialog.showLoad(m_context, null, 0, -1, getString(R.string.device_setting_disc_formating));
        // The secret is set only when the camera model has one, before the command is sent.
        if (mCamModel.encrypt != null) {
            EasyCamApi.getInstance().SetSecretString(mCamModel.encrypt);
        }

        // The callback is registered before sendCommand so that a fast reply to command 520 is not
        // missed.
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
                    @Override
                    public void onCommandResult(int handle, int nErrorID, String r_msg, int cmdId) {
                        // The callback removes itself first, so it handles exactly one reply.
                        EasyCamApi.getInstance().removeCommandResultCallback(this);

                        LuLog.d(TAG, "LiteosSettingCmd_setLEDLight, handle = " + handle + "errCode = " + nErrorID + " data = " + r_msg + " seq = " + cmdId);
                        // A negative error code skips parsing and falls through to the generic
                        // failure message below.
                        if (nErrorID >= 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(r_msg);
                                // getInt throws JSONException when formatRet is missing or not a
                                // number, which also leads to the generic failure message.
                                int formatRet = jsonObject.getInt("formatRet");
                                if (formatRet == 0) {
                                    // After a successful format, the local model reads as an empty
                                    // card: used becomes 0 and free equals total, so a 30000 total
                                    // gives 30000 free. The views on screen are not redrawn here.
                                    devInfoModel.sdUsedMB = 0;
                                    devInfoModel.sdFreeMB = devInfoModel.sdTotalMB;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDialog.close();
                                            showMessage(m_context, getString(R.string.global_operation_succeed));
                                        }
                                    });

                                } else if (formatRet == -1) {
                                    // A formatRet of -1 is reported as "no disk". Any other
                                    // non-zero value is reported as a format failure.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDialog.close();
                                            showMessage(m_context, R.string.device_setting_disc_nodisk);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDialog.close();
                                            showMessage(m_context, R.string.device_setting_disc_formatfailedneed);
                                        }
                                    });
                                }

                                // This return skips the generic failure block once any formatRet
                                // has been handled.
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // This block is reached on a negative error code or a JSON parse failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mDialog.close();

                                showMessage(m_context, R.string.device_setting_disc_formatfailedneed);
                            }
                        });
                    }
                }
                , 520);

        JSONObject obj = new JSONObject();
        try {
            obj.put("cmdId", 520);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = obj.toString();

        // The length passed is the string's char count, and 520 is the same command id the
        // callback was registered with.
        EasyCamApi.getInstance().sendCommand(loginHandler, json, json.length(), 520);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_liteos_discinfo;
    }
}
