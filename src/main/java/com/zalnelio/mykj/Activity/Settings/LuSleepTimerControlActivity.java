/*
 * Lets the user pick when a device sleeps: a fixed day window, a fixed night window, or a custom
 * per-weekday schedule. Picking day or night changes the sleep model and sends it with a PUT at
 * once. Picking custom copies the seven weekday times into static slots on
 * LuLiteosAlarmSettingActivity and opens the time editor; this activity registers itself as the
 * editor's static mInterface, through which willSaveTimeInfo copies the times back and sends them.
 * The ResponseStatus for that PUT closes the loading dialog and re-checks the options from the
 * model's timer type.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.AddDevice.LuInputWiFiInfoActivity;
import com.zalnelio.mykj.Activity.AddDevice.LuResetDeviceActivity;
import com.zalnelio.mykj.Activity.Liteos.LuLiteosAlarmSettingActivity;
import com.zalnelio.mykj.Activity.Liteos.LuLiteosAlarmTimeSettingActivity;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_SleepControlModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuNetConfigTypeView;
import com.zalnelio.mykj.View.zalnelio_RecordScheduleView;
import com.smarx.notchlib.NotchScreenManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LuSleepTimerControlActivity extends LuBasicActivity
implements LuDataCenter.LuDataCenterInterface
, LuLiteosAlarmTimeSettingActivity.LuLiteosAlarmTimeSettingActivityInterface{
    @BindView(R.id.day_view)
    LuNetConfigTypeView day_view;
    @BindView(R.id.night_view)
    LuNetConfigTypeView night_view;
    @BindView(R.id.custom_view)
    LuNetConfigTypeView custom_view;
    @BindView(R.id.schedule_view)
    zalnelio_RecordScheduleView scheduleView;
    public LuCameraModel mCamModel = null;
    /**
     * The sleep model of the device's camera model; every choice made here is written into it
     * before it is sent.
     */
    zalnelio_SleepControlModel sleepControlModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_sleep_timer_title));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        final Intent intent = getIntent();
        String devid = intent.getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);
        // The "devid" extra must name a device the data center knows, since the lookup result is
        // dereferenced at once.
        sleepControlModel = mCamModel.sleepColtrolModel;

        setupSubviews();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Registered on every resume, so the listener is set again after another screen that sets
        // its own has been in front.
        LuDataCenter.getInstance().setInterface(this);
    }

    @Override
    public void willReturnBack() {
        LuDataCenter.getInstance().setInterface(null);

        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        // The times are literal text; only the "every day" and "next day" words come from
        // resources.
        String content = String.format(Locale.ENGLISH, "%s08:00 - 20:00", getString(R.string.global_everyday));
        day_view.liteosMode = true;
        day_view.setContentInfo(getString(R.string.device_setting_sleep_timer_day), content, R.mipmap.sleep_timer_day);
        content = String.format(Locale.ENGLISH, "%s20:00 - %s08:00",
                getString(R.string.global_everyday), getString(R.string.global_nextday));
        night_view.liteosMode = true;
        night_view.setContentInfo(getString(R.string.device_setting_sleep_timer_night), content, R.mipmap.sleep_timer_night);
        custom_view.liteosMode = true;
        // Only the custom option shows the model's own description, since its times vary.
        custom_view.setContentInfo(getString(R.string.device_setting_sleep_timer_custom), sleepControlModel.customDescription(), R.mipmap.sleep_timer_custom);

        // timer types: 1 day, 0 night, 2 custom
        int type = sleepControlModel.timerType();
        // Exactly one option ends up checked for types 0 to 2; any other value leaves all three
        // unchecked.
        day_view.setChecked(type == 1);
        night_view.setChecked(type == 0);
        custom_view.setChecked(type == 2);
    }

    public void confirmBtnAction(View view) {
        LuUtils.gotoActivityForResult(this, LuInputWiFiInfoActivity.class, null, LuResetDeviceActivity.g_config_result_code);
    }

    @OnClick({R.id.day_view,
              R.id.night_view,
              R.id.custom_view})
    public void selectConfigType(View view){
        switch (view.getId()){
            case R.id.day_view:
            {
                // The options are checked before the device answers, and the ResponseStatus
                // handler re-checks them from the model on success.
                day_view.setChecked(true);
                night_view.setChecked(false);
                custom_view.setChecked(false);

                // Changing the model first lets saveParam in saveBtnAction carry the day schedule.
                sleepControlModel.setTimerForDay();
                saveBtnAction();
            }
            break;
            case R.id.night_view:
            {
                day_view.setChecked(false);
                night_view.setChecked(true);
                custom_view.setChecked(false);

                sleepControlModel.setTimerForNight();
                saveBtnAction();
            }
            break;
            case R.id.custom_view:
            {
                // Weekday times 0 to 6 are handed over through index 0 of static one-element
                // slots, and willSaveTimeInfo reads the same slots back.
                LuLiteosAlarmSettingActivity._pirWeek0Time[0] = sleepControlModel.pirWeek0Time();
                LuLiteosAlarmSettingActivity._pirWeek1Time[0] = sleepControlModel.pirWeek1Time();
                LuLiteosAlarmSettingActivity._pirWeek2Time[0] = sleepControlModel.pirWeek2Time();
                LuLiteosAlarmSettingActivity._pirWeek3Time[0] = sleepControlModel.pirWeek3Time();
                LuLiteosAlarmSettingActivity._pirWeek4Time[0] = sleepControlModel.pirWeek4Time();
                LuLiteosAlarmSettingActivity._pirWeek5Time[0] = sleepControlModel.pirWeek5Time();
                LuLiteosAlarmSettingActivity._pirWeek6Time[0] = sleepControlModel.pirWeek6Time();
                Bundle bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                bundle.putString("title", getString(R.string.device_setting_sleep_timer_title));
                LuUtils.gotoActivity(m_context, LuLiteosAlarmTimeSettingActivity.class, bundle);

                LuLiteosAlarmTimeSettingActivity.mInterface = this;
                // Returns without saving; nothing is sent until the editor calls willSaveTimeInfo.
                return;
            }
        }
    }

    @Override
    public void willSaveTimeInfo(){
        sleepControlModel.setPirWeek0Time(LuLiteosAlarmSettingActivity._pirWeek0Time[0]);
        sleepControlModel.setPirWeek1Time(LuLiteosAlarmSettingActivity._pirWeek1Time[0]);
        sleepControlModel.setPirWeek2Time(LuLiteosAlarmSettingActivity._pirWeek2Time[0]);
        sleepControlModel.setPirWeek3Time(LuLiteosAlarmSettingActivity._pirWeek3Time[0]);
        sleepControlModel.setPirWeek4Time(LuLiteosAlarmSettingActivity._pirWeek4Time[0]);
        sleepControlModel.setPirWeek5Time(LuLiteosAlarmSettingActivity._pirWeek5Time[0]);
        sleepControlModel.setPirWeek6Time(LuLiteosAlarmSettingActivity._pirWeek6Time[0]);
        day_view.setChecked(false);
        night_view.setChecked(false);
        custom_view.setChecked(true);
        custom_view.setContentInfo(getString(R.string.device_setting_sleep_timer_custom), sleepControlModel.customDescription(), R.mipmap.sleep_timer_custom);
        saveBtnAction();
    }

    private void saveBtnAction(){
        // The loading dialog opened here is closed when the ResponseStatus for the sleep-info path
        // arrives.
        mDialog.showLoad(m_context, null, 0, -1, null);
        DevicesManage devicesManage = DevicesManage.getInstance();
        // The whole setting from saveParam goes as the body after a blank line, the same PUT the
        // timer switch on the sleep-control screen sends.
        String command = "PUT /System/DeviceSleepInfo\r\n\r\n" + sleepControlModel.saveParam();
        devicesManage.cmd902(mCamModel.devId, command, "");
    }

    @Override
    public void didReceiveNotificationForName(String command, String devID, JSONObject capacity){
        // Only status answers for the sleep-info write are handled, and a JSON error is only
        // logged.
        if (command.equals("ResponseStatus")){
            try {
                JSONObject jobj = capacity.getJSONObject("capacity");
                String requestURL = jobj.getString("requestURL");
                String statusCode = jobj.getString("statusCode");
                if (requestURL.endsWith("System/DeviceSleepInfo")){
                    mDialog.close();
                    if (statusCode.equals("0")){
                        // On success the options are re-checked from the model; on failure they
                        // stay as the tap left them while the failure message shows.
                        int type = sleepControlModel.timerType();
                        day_view.setChecked(type == 1);
                        night_view.setChecked(type == 0);
                        custom_view.setChecked(type == 2);
                        showMessage(m_context, R.string.global_save_succeed);
                    }
                    else{
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sleep_timer_control;
    }
}
