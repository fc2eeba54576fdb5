/*
 * Shows and edits the on-screen text overlay of one camera device: a live video preview with a
 * cover view that places the name and time, above a settings list for channel, overlay name and
 * name/time visibility. onCreate finds the camera model from the "devid" intent extra, builds the
 * list and starts the video stream, and the first onResume asks the device for the current overlay
 * settings through cmd902. Replies arrive in didReceiveNotificationForName, which fills the shared
 * zalnelio_OSDInfoModel and redraws list and overlay. List holders, switch taps and text edits
 * read and write that same model. willEnterEditMode sends the model back with a PUT request, and
 * willReturnBack detaches listeners and closes the stream.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTextEditItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_OSDInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.zalnelio.mykj.View.zalnelio_OSDCoverView;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuOSDInfoActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface  {

    /**
     * Assigned from R.id.listview by LuOSDInfoActivity_ViewBinding.
     */
    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    /**
     * Rows in display order. Adapter positions index straight into this list in createHolder,
     * updateHolder and itemClickedAction, so it must match what the adapter shows.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Maps a cell id to its row title and is filled by initTitleMap. Separator rows have no entry.
     */
    private Map<String, String> mTitleMap = new HashMap<>();
    public LuCameraModel mCamModel = null;

    /**
     * Row ids. They are final fields with literal values, so they count as constants and can serve
     * as case labels in the switch statements below.
     */
    private final String g_hvr_channel_cell = "g_hvr_channel_cell";
    private final String g_osd_name_cell = "g_osd_name_cell";
    private final String g_show_osd_name_cell = "g_show_osd_name_cell";
    private final String g_show_osd_time_cell = "g_show_osd_time_cell";
    /**
     * Shared by every separator row, so unlike the other ids it does not pick out a single row.
     */
    private final String g_general_split_cell = "g_general_split_cell";
    @BindView(R.id.monitor_view)
    Monitor mMonitor;
    @BindView(R.id.cover_view)
    zalnelio_OSDCoverView mCoverview;

    /**
     * Shared overlay state. Its osdInfo stays null until the first device reply, and most readers
     * skip their value work until then.
     */
    zalnelio_OSDInfoModel osdInfoModel;
    /**
     * One-based device channel used in the request paths. Starts at 1 and is changed only by the
     * channel picker in itemClickedAction.
     */
    int channelID = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_osd_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.device_setting_osd));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);

        // 针对全面屏手机 沉浸效果
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        // Later code reads mCamModel without null checks, so this extra must name a device the
        // data center knows.
        String devID = getIntent().getStringExtra("devid");
        this.mCamModel = LuDataCenter.getInstance().camModelForDevID(devID);

        this.osdInfoModel = new zalnelio_OSDInfoModel(m_context);

        this.setupSubviews();
        this.reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Routes data-center notifications to didReceiveNotificationForName. willReturnBack clears
        // this again.
        LuDataCenter.getInstance().setInterface(this);
        // Only the first appearance loads the settings, so returning to this screen keeps any
        // unsaved edits in the model.
        if (this.mIsFirstAppear){
            this.mIsFirstAppear = false;
            this.mDialog.showLoad(m_context, this, 0, -1, null, true);
            this.loadDeviceInfo();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // The notification interface is cleared first, so no reply reaches a closing screen. The
        // listener and stream calls mirror the registration in setupSubviews.
        LuDataCenter.getInstance().setInterface(null);
        DevicesManage.getInstance().unregAVListener(mCamModel.devId, 0, mMonitor);
        DevicesManage.getInstance().closeVideoStream(mCamModel.devId, "0");
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        this.mListAdapter = new LuSettingAdapter(this.m_context);
        // The adapter calls back into createHolder and updateHolder through this interface.
        this.mListAdapter.setInterface(this);
        this.mListView.setAdapter(this.mListAdapter);
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        this.initTitleMap();
        this.reloadData();

        this.mMonitor = findViewById(R.id.monitor_view);
        // The preview always uses channel 0 and stream "0", whatever channelID the picker sets.
        this.mMonitor.setDID(this.mCamModel.devId);
        this.mMonitor.setMchannel(0);
        DevicesManage.getInstance().regAVListener(this.mCamModel.devId, 0, this.mMonitor);
        DevicesManage.getInstance().openVideoStream(this.mCamModel.devId, "0", "1", null);
    }

    /**
     * Rebuilds the row list and then the overlay. A plain camera on other builds gets 4 rows:
     * name, two switches and a separator. An NVR on the hiplus build gets 7: a separator, channel,
     * separator, then those 4.
     */
    public void reloadData() {
        // Locks the list, the same instance the adapter holds, while it is cleared and refilled.
        synchronized (this.mDataList){
            this.mDataList.clear();

            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,
                        g_general_split_cell,
                        false));
            }

            if (this.mCamModel.isDVRDevice()
                    || this.mCamModel.isNVRDevice()
                    || this.mCamModel.isHVRDevice()) {

                this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,
                        g_hvr_channel_cell,
                        true));

                this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,
                        g_general_split_cell,
                        false));
            }

            this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext,
                    g_osd_name_cell,
                    true));

            this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch,
                    g_show_osd_name_cell,
                    true));

            this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch,
                    g_show_osd_time_cell,
                    true));

            this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,
                    g_general_split_cell,
                    false));

            this.mListAdapter.setDataList(mDataList);
        }

        // The overlay is drawn only after the settings have loaded. Its time text is the
        // wall-clock time at this call in "yyyy-MM-dd HH:mm:ss" form, and this class refreshes it
        // only when reloadData runs again.
        if (this.osdInfoModel.osdInfo != null) {
            mCoverview.setNameInfo(osdInfoModel.namePos(), osdInfoModel.osdName());

            Date curDate = new Date(System.currentTimeMillis());
            String strDate = DateUtil.parseDateToStr(curDate, "yyyy-MM-dd HH:mm:ss");
            mCoverview.setTimeInfo(osdInfoModel.timePos(), strDate);
        }
    }

    public void initTitleMap() {
        this.mTitleMap.put(g_osd_name_cell, getString(R.string.device_setting_osd_name));
        this.mTitleMap.put(g_show_osd_name_cell, getString(R.string.device_setting_osd_show_name));
        this.mTitleMap.put(g_show_osd_time_cell, getString(R.string.device_setting_osd_show_time));
        this.mTitleMap.put(g_hvr_channel_cell, getString(R.string.liveview_select_channel));
    }

    /**
     * Picks the path by multi-OSD support. For example, channelID 3 gives "GET
     * /Pictures/3/MultiOSDV2" or else "GET /Pictures/3/OSD". The answer comes back later as a
     * notification, not as a return value.
     */
    public void loadDeviceInfo(){
        if (this.mCamModel.supportMultiOSD()) {
            DevicesManage.getInstance().cmd902(this.mCamModel.devId, String.format(Locale.ENGLISH, "GET /Pictures/%d/MultiOSDV2", channelID), "");
        } else {
            DevicesManage.getInstance().cmd902(this.mCamModel.devId, String.format(Locale.ENGLISH, "GET /Pictures/%d/OSD", channelID), "");
        }

    }

    @Override
    public void didReceiveNotificationForName(String name, String devid, JSONObject capacity) {

        // Drops notifications for other devices. devid must not be null here.
        if(!devid.equals(mCamModel.devId))
            return;

        LuLog.d(TAG, "name: " + name + " capacity: " + capacity);

        if (name.equals("OSD") || name.equals("MultiLineOSD")) {
            try {
                // The multi-line flag is stored before setOSDInfo parses the xml text and capacity
                // object.
                this.osdInfoModel.isMultiLineOSD = name.equals("MultiLineOSD");
                String xml = capacity.getString("xml");
                JSONObject cap = capacity.getJSONObject("capacity");
                this.osdInfoModel.setOSDInfo(xml, cap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog closes and the list redraws even when parsing threw. In that case osdInfo
            // can stay null and the rows show titles only.
            this.mDialog.close();
            this.reloadData();
        }
        else if(name.equals("ResponseStatus")) {
            try {
                JSONObject content = capacity.getJSONObject("capacity");
                String url = content.getString("requestURL");
                String stausCode = content.getString("statusCode");

              // Only save replies for overlay paths count, such as "/Pictures/2/OSD". Other
              // ResponseStatus messages leave the loading dialog open. A statusCode of "0" is
              // treated as success.
              if (url.startsWith("/Pictures/")
                      && (url.endsWith("/OSD") || url.endsWith("/MultiOSDV2"))) {
                  this.mDialog.close();
                  if (stausCode.equals("0")) {
                      this.showMessage(m_context, R.string.global_save_succeed);
                  } else {
                      this.showMessage(m_context, R.string.global_save_failed);
                  }
              }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object createHolder(int position, View view) {

        LuSettingItem item = (LuSettingItem)mDataList.get(position);

        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context, view);
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, view);
            holder.switcherButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the cell id set in updateHolder.
                    String cellid = (String)v.getTag();
                    // The new state is the opposite of the state the holder now shows. reloadData
                    // then redraws both switches from the model.
                    boolean isOn = (holder.getOn() == false ? true : false);

                    switch (cellid) {
                        case g_show_osd_name_cell:
                            osdInfoModel.setShowName(isOn);
                            break;
                        case g_show_osd_time_cell:
                            osdInfoModel.setShowTime(isOn);
                    }

                    reloadData();
                }
            });
            return holder;
        }else if (item.celltype == LuSettingItem.LuSettingItemType_righttext) {
            LuTextEditItemViewHolde holde = new LuTextEditItemViewHolde(view);
            // Each edit of the name field is written into the model, but only once settings have
            // loaded. Setting the text in updateHolder also fires this and writes the same name
            // back.
            holde.editTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    LuLog.d(TAG, ".................." + s.toString());

                    String text = s.toString();

                    if (osdInfoModel.osdInfo == null)
                        return;

                    // The item is the row this holder was created for.
                    if (item.cellid.equals(g_osd_name_cell)) {
                        osdInfoModel.setOsdName(text);

                    }
                }
            });

            return holde;
        }

        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if (holder == null)
            return;

        LuSettingItem item = (LuSettingItem) mDataList.get(position);
        if(item == null)
            return;

        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holde = (LuGeneralItemViewHolde) holder;
            // Cleared first so a reused general holder shows no stale detail before the settings
            // load.
            holde.detailTextView.setText("");
            holde.showBottomLine(item.bHasBottomLine);
            holde.titleTextView.setText(this.mTitleMap.get(item.cellid));

            if (this.osdInfoModel.osdInfo == null)
                return;

            switch (item.cellid) {
                case g_hvr_channel_cell:
                    holde.detailTextView.setText(getString(R.string.device_channel_name) + " " + channelID);
                    break;
            }
        } else if(item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde holde = (LuSwitcherItemViewHolde)holder;

            holde.titleTextView.setText(this.mTitleMap.get(item.cellid));
            holde.showBottomLine(item.bHasBottomLine);
            holde.switcherButton.setTag(item.cellid);

            if (this.osdInfoModel.osdInfo == null)
                return;

            switch (item.cellid) {
                case g_show_osd_time_cell:
                    holde.setOn(osdInfoModel.showTime());
                    break;
                case g_show_osd_name_cell:
                    holde.setOn(osdInfoModel.showName());
                    break;
                default:
                    break;
            }
        }
        else if (item.celltype == LuSettingItem.LuSettingItemType_righttext) {
            LuTextEditItemViewHolde holde = (LuTextEditItemViewHolde)holder;
            holde.showBottomLine(item.bHasBottomLine);
            holde.titleTextView.setText(this.mTitleMap.get(item.cellid));
            holde.editTextView.setHint(null);

            if (item.cellid.equals(g_osd_name_cell)) {
                holde.editTextView.setText(osdInfoModel.osdName());
            }
        }
    }

    /**
     * Only the channel row reacts. For channelNum 4 the picker lists "Channel 1" to "Channel 4"
     * with values "1" to "4". Choosing index 2 sets channelID to 3 and reloads that channel's
     * settings. A channelNum of 0 gives an empty picker.
     */
    public void itemClickedAction(int section) {
        LuSettingItem item = (LuSettingItem)mDataList.get(section);
        if(item == null)
            return;

        switch (item.cellid) {
            case g_hvr_channel_cell: {
                List<String> items = new ArrayList<String>();
                final List<String> valueArr = new ArrayList<>();
                for (int i = 1; i <= this.mCamModel.channelNum; i++) {
                    String str = String.format(Locale.ENGLISH, "%s %d", getString(R.string.device_channel_name), i);
                    items.add(str);
                    valueArr.add(i + "");
                }

                LuChoiseItemDialog itemDialog = new LuChoiseItemDialog.Builder(m_context,
                        this.mTitleMap.get(item.cellid),
                        items, null).create();
                itemDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int dialogType, int index) {
                        channelID = Integer.parseInt(valueArr.get(index));
                        mDialog.showLoad(m_context, LuOSDInfoActivity.this, 0, -1, null, true);
                        loadDeviceInfo();
                    }
                });
                itemDialog.show();
            }
            break;

        }
    }

    @Override
    public void willEnterEditMode(boolean isEditMode) {
        // Positions are copied from the cover view first, so that saveParam includes wherever the
        // user placed the texts.
        osdInfoModel.setNamePos(this.mCoverview.getNamePos());
        osdInfoModel.setTimePos(this.mCoverview.getTimePos());

        this.mDialog.showLoad(m_context, null, 0, -1, null);
        String osdxml = this.osdInfoModel.saveParam();
        String cmd = "";
        // The request is a request line, a blank line, then the XML body, e.g. "PUT
        // /Pictures/1/OSD\r\n\r\n" followed by the XML. The result returns as a ResponseStatus
        // notification.
        if (this.mCamModel.supportMultiOSD())
            cmd = String.format(Locale.ENGLISH, "PUT /Pictures/%d/MultiOSDV2", channelID) + "\r\n\r\n" + osdxml;
        else
            cmd = String.format(Locale.ENGLISH, "PUT /Pictures/%d/OSD", channelID) + "\r\n\r\n" + osdxml;

        DevicesManage.getInstance().cmd902(this.mCamModel.devId, cmd, "");
    }

    @Override
    public void onLuDialogManuleCancel(int id) {
        this.willReturnBack();
    }

}
