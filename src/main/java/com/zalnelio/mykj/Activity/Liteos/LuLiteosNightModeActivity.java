/*
 * Shows a settings list where the user picks a night-vision mode and, on devices with the dual-LED
 * capability, a dual-LED mode, then writes the choices to the camera. After login it sends command
 * 537 to read the dual-LED mode. On a new thread it then sends command 522 to read intensity and
 * night mode, and only after that runs the base login handling on the UI thread. reloadData builds
 * the rows from the capability flag and duaLedMode, and the adapter calls createHolder and
 * updateHolder to draw them, ticking rows from nightMode and duaLedMode. Saving sends 538 for
 * dual-LED devices and 523 for the night mode when it applies.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.zalnelio.mykj.Adapter.ListViewItems.LuCornerButtonItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralTopItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTipStringItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.linkwil.easycamsdk.EasyCamApi;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuLiteosNightModeActivity extends LuLiteosSettingBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {
    /**
     * Night-mode values are kept in nightMode and sent as "mode" in command 523; a mode read from
     * the device outside 0..2 falls back to auto.
     */
    public static final  int LuNightMode_auto   = 0;              //自动
    public static final  int LuNightMode_close   = 1;              //关
    public static final  int LuNightMode_open   = 2;              //开
    /**
     * Dual-LED values are kept in duaLedMode and sent as "mode" in command 538; only infrared (1)
     * brings up the night-mode rows on dual-LED devices.
     */
    public static final  int LuDuaLedMode_double_light   = 0;
    public static final  int LuDuaLedMode_infrared   = 1;
    public static final  int LuDuaLedMode_color   = 2;
    /**
     * Cell ids are keys into the title, detail and image maps and are used as case labels in
     * updateHolder, so they have to stay compile-time constant strings.
     */
    static final String g_always_open_cell = "g_always_open_cell";
    static final String g_always_close_cell = "g_always_close_cell";
    static final String g_auto_cell = "g_auto_cell";
    static final String g_tipinfo_cell = "g_tipinfo_cell";
    static final String g_dualed_color_cell = "g_dualed_color_cell";
    static final String g_dualed_double_light_cell = "g_dualed_double_light_cell";
    static final String g_dualed_infrared_cell = "g_dualed_infrared_cell";

    /**
     * Separator rows use g_general_split_cell and have no map entries; the save button has a title
     * but no detail or icon.
     */
    private final String g_save_btn_cell = "g_save_btn_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    /**
     * Filled by the generated binding from R.id.listview and cleared again by its unbind.
     */
    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;


    /**
     * Row list shared with the adapter: positions passed to createHolder, updateHolder and
     * itemClickedAction index into it, and reloadData clears and refills this same instance.
     */
    private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();
    private Map<String,String> mTitleMap = new HashMap<>();
    private Map<String,String> mDetailMap = new HashMap<>();
    private Map<String,Integer> mImageMap = new HashMap<>();

    /**
     * The modes and light values are written from SDK callback threads and read on the UI thread
     * when rows are drawn or saved.
     */
    int nightMode = LuNightMode_auto;            //夜视模式
    int duaLedMode = LuDuaLedMode_double_light;                //双光灯模式
    /**
     * lightValue is meaningful only once lightValueLoaded is true; doSaveLEDLight checks the flag
     * before sending intensity.
     */
    int lightValue = 0;                //灯光亮度
    boolean lightValueLoaded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.liteos_setting_night_mode));

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        setupSubviews();
    }

    @Override
    public void setupSubviews() {
        // The cast requires the list view's parent to be a LinearLayout; getDimension returns
        // pixels as a float, which the int cast truncates.
        LinearLayout.LayoutParams  params = (LinearLayout.LayoutParams) this.mListView.getLayoutParams();
        params.setMarginStart((int)this.getResources().getDimension(R.dimen.general_margin_15));
        params.setMarginEnd((int)this.getResources().getDimension(R.dimen.general_margin_15));
        mListView.setLayoutParams(params);

        // The adapter calls back into this activity (createHolder/updateHolder) to build and fill
        // each row.
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);

        // The clicked position goes straight to itemClickedAction, which reads the row at that
        // index in mDataList.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemClickedAction(i);
            }
        });

        // Maps are filled before the first rebuild so that rows drawn from it already find their
        // titles and details.
        initTitleMap();
        reloadData();
    }

    private void initTitleMap(){
        mTitleMap.put(g_auto_cell,getString(R.string.liteos_night_mode_auto_title));
        mTitleMap.put(g_always_open_cell,getString(R.string.liteos_night_mode_open_title));
        mTitleMap.put(g_always_close_cell,getString(R.string.liteos_night_mode_close_title));
        mTitleMap.put(g_dualed_color_cell,getString(R.string.liteos_dualed_auto_color));
        mTitleMap.put(g_dualed_double_light_cell,getString(R.string.liteos_dualed_motion_color));
        mTitleMap.put(g_dualed_infrared_cell,getString(R.string.liteos_dualed_auto_infrared));
        mTitleMap.put(g_save_btn_cell,getString(R.string.global_save));

        mDetailMap.put(g_auto_cell,getString(R.string.liteos_night_mode_auto_detail));
        mDetailMap.put(g_always_open_cell,getString(R.string.liteos_night_mode_open_detail));
        mDetailMap.put(g_always_close_cell,getString(R.string.liteos_night_mode_close_detail));
        mDetailMap.put(g_dualed_color_cell,getString(R.string.liteos_dualed_auto_color_detail));
        mDetailMap.put(g_dualed_double_light_cell,getString(R.string.liteos_dualed_motion_color_detail));
        mDetailMap.put(g_dualed_infrared_cell,getString(R.string.liteos_dualed_auto_infrared_detail));

        mImageMap.put(g_auto_cell,R.mipmap.infrared_auto);
        mImageMap.put(g_always_open_cell,R.mipmap.infrared_kai);
        mImageMap.put(g_always_close_cell,R.mipmap.infrared_guan);
        mImageMap.put(g_dualed_color_cell,R.mipmap.infrared_guan);
        mImageMap.put(g_dualed_double_light_cell,R.mipmap.infrared_guan);
        mImageMap.put(g_dualed_infrared_cell,R.mipmap.infrared_guan);
    }

    /**
     * Rebuilds every row from capacityDualLed and duaLedMode. Example: a dual-LED device in
     * double-light mode gets title, three mode rows with two separators, and save, 7 rows; in
     * infrared mode the night-mode block adds 8 more, 15 in total; a device without the capability
     * gets 8 night-mode rows plus save, 9.
     */
    private void reloadData() {
        mDataList.clear();
        if(devInfoModel.capacityDualLed){
            // Split-title rows carry their display text in the id slot, which updateHolder shows
            // as is.
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_title, getString(R.string.liteos_dualed_sub_title), false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general_top, g_dualed_double_light_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general_top, g_dualed_color_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general_top, g_dualed_infrared_cell, false));

            if(duaLedMode == LuDuaLedMode_infrared){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_title, getString(R.string.liteos_night_mode_sub_title), false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general_top, g_auto_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general_top, g_always_open_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general_top, g_always_close_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_night_mode_tip,g_tipinfo_cell,false));

            }
        }else {
            // Without the dual-LED capability the mode is set to infrared before the night-mode
            // rows are added.
            duaLedMode = LuDuaLedMode_infrared;
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_title, getString(R.string.liteos_night_mode_sub_title), false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general_top, g_auto_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general_top, g_always_open_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general_top, g_always_close_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_night_mode_tip,g_tipinfo_cell,false));
        }

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_save_btn_cell, true));
        // The same list instance is handed over on every rebuild.
        mListAdapter.setDataList(mDataList);
    }



    @Override
    public void doLoginSucceed() {
        // The callback is registered before the command is sent so the reply cannot arrive first,
        // and it removes itself so it handles only this one reply. On a nonzero error or a parse
        // failure duaLedMode keeps its previous value, and the LED read is still started, so the
        // chain always goes on to loadLEDLightInfo.
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int handle, int errCode, String data, int seq) {
                EasyCamApi.getInstance().removeCommandResultCallback(this);
                LuLog.d(TAG, "LiteosSettingCmd_getDuaLed, handle = " + handle + "errCode = " + errCode + " data = " + data + " seq = " + seq);

                if (errCode == 0) {
                    try {
                        JSONObject  tmpJobj = new JSONObject(data);
                        duaLedMode = tmpJobj.getInt("mode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadLEDLightInfo();
                    }
                }).start();
            }
        }, 537);

        // The request is just the command id, for example {"cmdId":537}, 13 characters; the length
        // passed is the string's char count.
        String cmdStr = String.format(Locale.ENGLISH, "{\"cmdId\":%d}", 537);
        EasyCamApi.getInstance().sendCommand(loginHandler, cmdStr, cmdStr.length(), 537);

    }

    /**
     * Rebuilds the rows so the current capability flag and the modes read at login are reflected.
     */
    @Override
    public void didLoadDeviceInfo() {
        reloadData();
    }

    /**
     * Reads command 522. intensity is read first, so if it is missing getInt throws and neither
     * lightValueLoaded nor nightMode changes. If intensity parses but mode is missing, the flag is
     * set and nightMode stays as it was. A mode such as 5 falls outside 0..2 and becomes auto.
     */
    void loadLEDLightInfo(){
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int handle, int errCode, String data, int seq) {
                EasyCamApi.getInstance().removeCommandResultCallback(this);
                LuLog.d(TAG, "LiteosSettingCmd_getLEDLight, handle = " + handle + "errCode = " + errCode + " data = " + data + " seq = " + seq);

                if (errCode == 0) {
                    try {
                        JSONObject jsObj = new JSONObject(data);

                        lightValue = jsObj.getInt("intensity");
                        lightValueLoaded = true;
                        int mode = jsObj.getInt("mode");
                        if (mode >= 0 && mode <= 2) {
                            nightMode = mode;
                        } else {
                            nightMode = LuNightMode_auto;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Whatever the outcome, the base login handling runs on the UI thread once both
                // reads are done.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Qualified super calls the base class version, not this override, so
                        // command 537 is not sent again.
                        LuLiteosNightModeActivity.super.doLoginSucceed();
                    }
                });
            }
        }, 522);

        String cmdStr = String.format(Locale.ENGLISH, "{\"cmdId\":%d}", 522);
        EasyCamApi.getInstance().sendCommand(loginHandler, cmdStr, cmdStr.length(), 522);
    }

    //LuSettingAdapterCallback
    @Override
    public Object createHolder(int type_id, View view){
        // type_id is used as the row position in mDataList. Separator and tip rows get null here,
        // and updateHolder then returns without drawing them.
        LuSettingItem cell = mDataList.get(type_id);
        if(cell.celltype == LuSettingItem.LuSettingItemType_general_top) {
            LuGeneralTopItemViewHolde holder = new LuGeneralTopItemViewHolde(m_context,view, true);
            holder.valueTextView.setVisibility(View.GONE);
            // getDimension gives pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling it
            // twice.
            holder.detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.general_detail_text_font_12));
            holder.rl_root.setPadding(0,(int)this.getResources().getDimension(R.dimen.general_margin_4),0,(int)this.getResources().getDimension(R.dimen.general_margin_4));
            return  holder;
        }else if(cell.celltype == LuSettingItem.LuSettingItemType_button){
            LuCornerButtonItemViewHolde  holder = new LuCornerButtonItemViewHolde(view);
            // The save button is the only way the selections reach the device; clicks on rows
            // change only local state.
            holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveBtnAction();
                }
            });
            return holder;
        }else if(cell.celltype == LuSettingItem.LuSettingItemType_split_title) {
            return new LuTipStringItemViewHolde(view);
        }
        return null;

    }

    /**
     * Fills a holder made by createHolder for the row at type_id, using the cell id to look up
     * title, detail and icon.
     */
    @Override
    public void updateHolder(int type_id, Object object){
        if(object == null){
            return;
        }
        LuSettingItem cell = mDataList.get(type_id);
        if(cell == null){
            return;
        }

        if(cell.celltype == LuSettingItem.LuSettingItemType_general_top){
            LuGeneralTopItemViewHolde holde = (LuGeneralTopItemViewHolde)object;
            holde.titleTextView.setText(mTitleMap.get(cell.cellid));
            holde.detailTextView.setText(mDetailMap.get(cell.cellid));
            // Only ids with an icon entry set one; the save button has none.
            if(mImageMap.containsKey(cell.cellid)){
                holde.setIconImageResid(mImageMap.get(cell.cellid));
            }

            holde.showBottomLine(cell.bHasBottomLine);

            // A tick marks only the row matching the current mode, and -1 is passed for the
            // others; for example nightMode 1 ticks only the always-close row.
            switch (cell.cellid){
                case g_always_open_cell:
                    holde.setArrowImageResid(nightMode == LuNightMode_open?R.mipmap.infrared_checked:-1);
                    break;
                case g_always_close_cell:
                    holde.setArrowImageResid(nightMode == LuNightMode_close?R.mipmap.infrared_checked:-1);
                    break;
                case g_auto_cell:
                    holde.setArrowImageResid(nightMode == LuNightMode_auto?R.mipmap.infrared_checked:-1);
                    break;
                case g_dualed_color_cell:
                    holde.setArrowImageResid(duaLedMode == LuDuaLedMode_color?R.mipmap.infrared_checked:-1);
                    break;
                case g_dualed_double_light_cell:
                    holde.setArrowImageResid(duaLedMode == LuDuaLedMode_double_light?R.mipmap.infrared_checked:-1);
                    break;
                case g_dualed_infrared_cell:
                    holde.setArrowImageResid(duaLedMode == LuDuaLedMode_infrared?R.mipmap.infrared_checked:-1);
                    break;
                default:
                    break;
            }
        }else if(cell.celltype == LuSettingItem.LuSettingItemType_button){
            LuCornerButtonItemViewHolde holder = (LuCornerButtonItemViewHolde)object;
            holder.confirmButton.setText(mTitleMap.get(cell.cellid));
        }else if(cell.celltype == LuSettingItem.LuSettingItemType_split_title){
            LuTipStringItemViewHolde holder = (LuTipStringItemViewHolde)object;
            // Split-title ids are already localized text, so they are shown directly.
            holder.titleTextView.setText(cell.cellid);

        }
    }

    /**
     * Night-mode rows only repaint, because the row set does not change. Dual-LED rows call
     * reloadData, because choosing or leaving infrared adds or removes the night-mode block; for
     * example picking color while in infrared shrinks the list from 15 rows to 7. Separator, tip
     * and save rows match no branch.
     */
    public void itemClickedAction(int position) {
        LuSettingItem cell = mDataList.get(position);
        if(cell == null){
            return;
        }
        if(cell.cellid.equals(g_auto_cell)){
            nightMode = LuNightMode_auto;
            mListAdapter.notifyDataSetChanged();
        }else if(cell.cellid.equals(g_always_open_cell)){
            nightMode = LuNightMode_open;
            mListAdapter.notifyDataSetChanged();
        }else if(cell.cellid.equals(g_always_close_cell)){
            nightMode = LuNightMode_close;
            mListAdapter.notifyDataSetChanged();
        }else if(cell.cellid.equals(g_dualed_color_cell)){
            duaLedMode = LuDuaLedMode_color;
            reloadData();
        }else if(cell.cellid.equals(g_dualed_double_light_cell)){
            duaLedMode = LuDuaLedMode_double_light;
            reloadData();
        }else if(cell.cellid.equals(g_dualed_infrared_cell)){
            duaLedMode = LuDuaLedMode_infrared;
            reloadData();
        }
    }

    void saveBtnAction() {
        // The loading dialog stays up until a save callback closes it, on success or failure.
        mDialog.showLoad(m_context, null, 0, -1L, null);
        // The secret string is applied only when the camera model has one.
        if (mCamModel.encrypt != null) {
            EasyCamApi.getInstance().SetSecretString(mCamModel.encrypt);
        }

        // Dual-LED devices send 538 first; on success 523 follows only in infrared mode, since the
        // night-mode rows are shown only then. The other modes finish here.
        if (devInfoModel.capacityDualLed) {
            EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
                @Override
                public void onCommandResult(int handle, int errCode, String data, int seq) {
                    EasyCamApi.getInstance().removeCommandResultCallback(this);
                    LuLog.d(TAG, "LiteosSettingCmd_setDuaLed, handle = " + handle + "errCode = " + errCode + " data = " + data + " seq = " + seq);
                    if (errCode != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                showMessage(m_context, R.string.global_save_failed);
                            }
                        });
                    } else {
                        if(duaLedMode == LuDuaLedMode_infrared){
                            // The follow-up command is sent from a new thread rather than from
                            // inside this callback.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    doSaveLEDLight();
                                }
                            }).start();
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.close();
                                    showMessage(m_context, R.string.global_save_succeed);
                                }
                            });
                        }
                    }

                }
            }, 538);

            // Builds a body such as {"cmdId":538,"mode":2} from the current duaLedMode.
            JSONObject cmdJobj = new JSONObject();
            try {
                cmdJobj.put("cmdId", 538);
                cmdJobj.put("mode",duaLedMode);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            String cmdStr = cmdJobj.toString();
            EasyCamApi.getInstance().sendCommand(loginHandler, cmdStr, cmdStr.length(), 538);
        }else {
            // Devices without the dual-LED capability go straight to the night-mode command.
            doSaveLEDLight();
        }
    }

    /**
     * Writes the night mode together with the intensity that was read at login, so the device's
     * intensity is kept as it was. If it could not be read, intensity is left out of the command.
     */
    void doSaveLEDLight(){
        // Both outcomes close the loading dialog on the UI thread and report success or failure.
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int handle, int errCode, String data, int seq) {
                EasyCamApi.getInstance().removeCommandResultCallback(this);
                LuLog.d(TAG, "LiteosSettingCmd_setLEDLight, handle = " + handle + "errCode = " + errCode + " data = " + data + " seq = " + seq);
                if (errCode != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            showMessage(m_context, R.string.global_save_failed);

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            showMessage(m_context, R.string.global_save_succeed);

                        }
                    });
                }


            }
        }, 523);

        JSONObject cmdJobj = new JSONObject();
        try {
            cmdJobj.put("cmdId", 523);
            if (lightValueLoaded) {
                cmdJobj.put("intensity", lightValue);
            }
            // nightMode is the user's pick, or the value read at login if nothing was clicked.
            cmdJobj.put("mode",nightMode);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        String cmdStr = cmdJobj.toString();
        EasyCamApi.getInstance().sendCommand(loginHandler, cmdStr, cmdStr.length(), 523);
    }

    @Override
    protected int getContentView() {
        // The layout must contain R.id.listview, because the generated binding requires it.
        return R.layout.activity_lu_root_setting;
    }

}
