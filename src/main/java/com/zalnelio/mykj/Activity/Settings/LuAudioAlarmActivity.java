/*
 * Runs the audio-alarm settings screen for one camera, picked by the "devid" intent extra. On its
 * first resume it shows a loading dialog and sends device GET requests through cmd902: one for the
 * audio alarm config, plus one for each supported AI capability. Replies come back asynchronously
 * through didReceiveNotificationForName. Audio-alarm replies fill audioAlarmModel and rebuild the
 * list. The other replies only cache raw XML. Saving PUTs the model's XML and also PUTs each
 * cached AI config, with its VoiceType element rewritten to the chosen audio type. A
 * ResponseStatus reply for the audio-alarm path closes the dialog and reports the result.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_AudioAlarmInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuAudioAlarmActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {

    /**
     * Cell ids act as LuSettingItem.cellid, as keys into mTitleMap, and as the switch button tag
     * that the click listener reads back.
     */
    private final String g_enable_cell = "g_enable_cell";
    private final String g_audio_type_cell = "g_audio_type_cell";
    private final String g_audio_duration_cell = "g_audio_duration_cell";
    private final String g_volume_cell = "g_volume_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    /**
     * Raw XML bodies cached from the AI capability GET replies. Each stays null until its reply
     * arrives, and the matching save method skips the PUT while it is null.
     */
    String                          TraversePlaneXML;
    String                          OffDutyDetectXML;
    String                          ElectronicFenceXML;
    String                          ObjectTrackXML;
    String                          MotionXML;

    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;

    /**
     * The rows currently shown. reloadData rebuilds it under its own lock, and createHolder,
     * updateHolder and itemClickedAction index into it by list position.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();

    /**
     * Maps each cell id to a localized title. It is filled once by initTitleMap during
     * setupSubviews.
     */
    private Map<String, String> mTitleMap = new HashMap<>();
    /**
     * When the custom-recording type is picked, this same instance is handed to
     * LuRecordCustomAudioActivity through a static field, so edits made there land in this model.
     */
    zalnelio_AudioAlarmInfoModel audioAlarmModel;

    public LuCameraModel mCamModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String devId = this.getIntent().getStringExtra("devid");
        this.mCamModel = LuDataCenter.getInstance().camModelForDevID(devId);

        // Must exist before setupSubviews runs, because reloadData reads audioAlarmModel.enable()
        // to choose the rows.
        audioAlarmModel = new zalnelio_AudioAlarmInfoModel(m_context);

        this.applayCustomActionBar(this.getString(R.string.device_setting_alarm_audio_alarm));

        LuActionBar actionBar = (LuActionBar) this.mActionBar;
        actionBar.setNormalRightBtnSrc(R.mipmap.setting_save);

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        this.translucentStatusBar();

        this.setupSubviews();

        this.reloadData();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for device notifications on every resume. willReturnBack clears the
        // registration when the screen is left.
        LuDataCenter.getInstance().setInterface(this);

        // Only the first appearance queries the device. Later resumes, such as returning from the
        // recording screen, keep the model as edited.
        if (this.mIsFirstAppear){
            this.mIsFirstAppear = false;
            // The loading dialog is closed by an AudioAlarm or AudioAlarmConfig notification, or
            // by a ResponseStatus for either audio-alarm path.
            this.mDialog.showLoad(this.m_context, this, 0, -1L, null, true);
            loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void willReturnBack(){
        // Clears the listener before leaving so device callbacks stop reaching this activity.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // Row taps go to itemClickedAction. Switch taps instead go through the listener attached
        // in createHolder.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });
        this.initTitleMap();
        reloadData();
    }

    /**
     * Derives the rows from the model. When enabled, the rows are switch, type, duration and
     * split; when disabled, only switch and split. The hiplus OEM gets an extra leading split.
     * Example: enabled on a non-hiplus build gives positions 0–3 = enable, type, duration, split.
     */
    public void reloadData() {
        synchronized (mDataList) {
            mDataList.clear();
            // cell types: 0 general, 1 switcher, 17 split line
            if(LuUtils.g_current_oem == LuUtils.g_oem_hiplus){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            if(audioAlarmModel.enable()==true) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_audio_type_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_audio_duration_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }else{
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            // The adapter calls back into createHolder and updateHolder with positions into this
            // list.
            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap(){
        mTitleMap.put(g_enable_cell, getString(R.string.device_setting_audio_alarm_enable));
        mTitleMap.put(g_audio_type_cell, getString(R.string.device_setting_audio_alarm_type));
        mTitleMap.put(g_audio_duration_cell, getString(R.string.device_setting_audio_alarm_duration));//报警时长
        mTitleMap.put(g_volume_cell, getString(R.string.device_setting_audio_alarm_volume));//音量大小
    }

    /**
     * Only queues requests; results arrive later in didReceiveNotificationForName. Car-detect
     * models use the V1 audio-alarm path. Each AI GET is gated by the same capability check that
     * its save method uses.
     */
    public void loadDeviceInfo(){
        String url = mCamModel.supportCarDetect() ? "GET /System/1/AudioAlarmConfigV1" : "GET /System/AudioAlarmConfig";
        DevicesManage.getInstance().
                cmd902(mCamModel.devId,  url,"");
        if(mCamModel.supportAICapWithName("Motion")) {
            DevicesManage.getInstance().
                    cmd902(mCamModel.devId, String.format(Locale.ENGLISH,"GET /Pictures/%d/Motion", 1), "");
        }
        if(mCamModel.supportAICapWithName("ElectronicFence")) {
            DevicesManage.getInstance().
                    cmd902(mCamModel.devId,  "GET /System/ElectronicDenceCfgEx","");
        }
        if(mCamModel.supportAICapWithName("TraversePlane")) {
            DevicesManage.getInstance().
                    cmd902(mCamModel.devId,  "GET /System/CrossBorderDetectCfgEx","");
        }
        if(mCamModel.supportAICapWithName("OffDutyDetect")) {
            DevicesManage.getInstance().
                    cmd902(mCamModel.devId,  "GET /System/OffDutyDetectCfgEx","");
        }
        if(mCamModel.supportAICapWithName("ObjectTrack")) {
            DevicesManage.getInstance().
                    cmd902(mCamModel.devId,  "GET /AI/IntelligentTrack","");
        }
    }

    @Override
    public void didReceiveNotificationForName(String name, String devID, JSONObject capacity) {
        if(!devID.equals(mCamModel.devId)){
            return;
        }

        LuLog.d(TAG,"name: "+name+" capacity: "+capacity);
        // AudioAlarm is parsed by setAudioAlarmInfo and AudioAlarmConfig by the V1 parser, each
        // given the xml string and the capacity object. The dialog closes and the list rebuilds
        // even when capacity is null.
        if(name.equals("AudioAlarm") || name.equals("AudioAlarmConfig")){
            if(capacity!=null){
                try {
                    if(name.equals("AudioAlarm")){
                        audioAlarmModel.setAudioAlarmInfo(capacity.getString("xml"), capacity.getJSONObject("capacity"));
                    }else if(name.equals("AudioAlarmConfig")){
                        audioAlarmModel.setAudioAlarmInfoV1(capacity.getString("xml"), capacity.getJSONObject("capacity"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mDialog.close();
            reloadData();
        }else if(name.equals("CrossBorderDetectCfgEx")){
            try {
                TraversePlaneXML = capacity.getString("xml");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(name.equals("OffDutyDetectCfgEx")){
            try {
                OffDutyDetectXML = capacity.getString("xml");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(name.equals("ElectronicDenceCfgEx")){
            try {
                ElectronicFenceXML = capacity.getString("xml");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(name.equals("AIIntelligentTrack")){
            try {
                ObjectTrackXML = capacity.getString("xml");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(name.equals("Motion")){
            try {
                MotionXML = capacity.getString("xml");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(name.equals("ResponseStatus")){
            try {
                JSONObject capacityObj   = capacity.getJSONObject("capacity");
                String     requestUrl   = capacityObj.getString("requestURL");
                String     status   = capacityObj.getString("statusCode");
                if(requestUrl.startsWith("/System/AudioAlarmConfig")||requestUrl.startsWith("/System/1/AudioAlarmConfigV1")){
                    mDialog.close();
                    if(status.equals("unsupport")){
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.global_notsupport), new LuUtils.LuConfirmDialogInterface() {
                            @Override
                            public void didClickedOK() {
                                willReturnBack();
                            }

                            @Override
                            public void didClickedCancel() {

                            }
                        });
                    }else{
                        if(status.equals("0")) {
                            showMessage(m_context, R.string.global_save_succeed);
                        } else {
                            showMessage(m_context, R.string.global_save_failed);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object createHolder(int position, View v) {
        LuSettingItem data = (LuSettingItem) this.mDataList.get(position);

        if (data.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holder = new LuGeneralItemViewHolde(this.m_context, v);
            return holder;
        }else if (data.celltype == LuSettingItem.LuSettingItemType_switch) {
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(this.m_context, v);
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag is written by updateHolder and read at click time, since a recycled
                    // holder may now show a different row. The new state is the negation of the
                    // displayed one. After the model is updated, reloadData re-derives the rows,
                    // so turning the switch on adds the type and duration rows.
                    String cId = (String)v.getTag();
                    boolean isOn = !holder.getOn();
                    switch (cId) {
                        case g_enable_cell:
                            audioAlarmModel.setEnable(isOn);
                            break;
                        default:
                            break;
                    }
                    reloadData();
                }
            });
            return holder;
        }else{
            return null;
        }
    }
    @Override
    public void updateHolder(int position, Object holder) {
        if(holder==null){
            return;
        }
        LuSettingItem data = (LuSettingItem)this.mDataList.get(position);

        if(data==null){
            return;
        }

        if (data.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holde  = (LuGeneralItemViewHolde) holder;
            // Cleared first because holders are reused, and rows without a detail value would
            // otherwise show stale text.
            holde.detailTextView.setText("");
            holde.showBottomLine(data.bHasBottomLine);
            holde.titleTextView.setText(mTitleMap.get(data.cellid));

            switch (data.cellid){
                case g_audio_duration_cell:
                    // delay() is an index into delayArr; for example, delay() 2 displays
                    // delayArr.get(2).
                    String delayd = audioAlarmModel.delayArr.get(audioAlarmModel.delay());
                    holde.detailTextView.setText(delayd);
                    break;
                case g_audio_type_cell:
                    holde.detailTextView.setText(audioAlarmModel.audioTypeDescrib());
                    break;
                default:
                    break;
            }
        }else if (data.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde holde  = (LuSwitcherItemViewHolde)holder;
            holde.titleTextView.setText(mTitleMap.get(data.cellid));
            holde.showBottomLine(data.bHasBottomLine);
            holde.switcherButton.setTag(data.cellid);
            switch (data.cellid){
                case g_enable_cell:
                    holde.setOn(audioAlarmModel.enable());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens a choice dialog for the type or duration rows. Volume and split rows do nothing.
     */
    public void itemClickedAction(int position) {
        final LuSettingItem data = this.mDataList.get(position);
        if(data==null){
            return;
        }
        switch (data.cellid){
            case g_audio_type_cell:
                // audioTypeArr holds the raw type values and typeDescrbs holds the parallel
                // display strings. The dialog's typeIndex maps back into audioTypeArr, so both
                // lists must keep the same order.
                final List<String> audioTypeArr = mCamModel.audioAlarmTypeList();
                List<String> typeDescrbs = audioAlarmModel.audioAlarmTypeDescribList(audioTypeArr);
                String currentType = audioAlarmModel.audioTypeDescrib();
                LuChoiseItemDialog audioTypeDialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(data.cellid), typeDescrbs
                        ,currentType).create();
                audioTypeDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int itemIndex, int typeIndex) {
                        String audioType   = audioTypeArr.get(typeIndex);
                        audioAlarmModel.setAudioType(audioType);
                        mListAdapter.notifyDataSetChanged();
                        // the first type is a custom recording
                        if(typeIndex==0){
                            // Passes the model by static field rather than through the bundle;
                            // only the device id travels in the bundle.
                            LuRecordCustomAudioActivity.audioAlarmModel = audioAlarmModel;
                            Bundle bundle = new Bundle();
                            bundle.putString("devid", mCamModel.devId);
                            LuUtils.gotoActivity(m_context, LuRecordCustomAudioActivity.class, bundle);
                        }
                    }
                });
                audioTypeDialog.show();
                break;
            case g_audio_duration_cell:
                // The duration is stored as the index the dialog returns, the same index
                // updateHolder uses to look up its label.
                List<String> delayTimes = audioAlarmModel.delayArr;
                String currenDelaytime = audioAlarmModel.delayArr.get(audioAlarmModel.delay());
                LuChoiseItemDialog delayDialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(data.cellid), delayTimes
                        ,currenDelaytime).create();
                delayDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int itemIndex, int delay) {
                        audioAlarmModel.setDelay(delay);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                delayDialog.show();
                break;
            case g_volume_cell:
                break;
            default:
                break;
        }
    }

    @Override
    public void willEnterEditMode(boolean beginEdit) {
        this.hideKeyboard();
        this.mDialog.showLoad(this.m_context, null, 0, -1L, null);

        String saveXML = audioAlarmModel.saveParam();
        try {
            saveElectronicFenceParam();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            saveOffDutyDetectParam();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            saveTraversePlaneParam();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            saveObjectTrackParam();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            saveMotionParam();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request format: method and path, then a blank line ("\r\n\r\n"), then the XML body.
        String url = (mCamModel.supportCarDetect() ? "PUT /System/1/AudioAlarmConfigV1" : "PUT /System/AudioAlarmConfig") + "\r\n\r\n" + saveXML;
        LuLog.d(TAG,"put: "+saveXML);
        DevicesManage.getInstance().
                cmd902(mCamModel.devId, url,"");
    }

    @Override
    public void onLuDialogManuleCancel(int tag){
        this.willReturnBack();
    }

    /**
     * Each save method follows the same pattern. It runs only if the capability is supported and
     * its GET reply has been cached. It replaces the VoiceType element with the current
     * audioType() and PUTs the result to the path that matches its GET.
     */
    void saveElectronicFenceParam() throws JSONException {
        if(mCamModel.supportAICapWithName("ElectronicFence")&&ElectronicFenceXML!=null) {
            StringBuffer data_buffer = new StringBuffer(ElectronicFenceXML);
            data_buffer = replaceValueForKey(data_buffer,"VoiceType","<VoiceType>"+audioAlarmModel.audioType()+"</VoiceType>");
            String saveXML ="PUT /System/ElectronicDenceCfgEx"+"\r\n\r\n" + data_buffer.toString();
            DevicesManage.getInstance().
                    cmd902(mCamModel.devId, saveXML,"");
        }
    }

    void saveTraversePlaneParam() throws JSONException {
        // Same pattern as saveElectronicFenceParam, sent to the cross-border config path.
        if(mCamModel.supportAICapWithName("TraversePlane")&&TraversePlaneXML!=null) {
            StringBuffer data_buffer = new StringBuffer(TraversePlaneXML);
            data_buffer = replaceValueForKey(data_buffer,"VoiceType","<VoiceType>"+audioAlarmModel.audioType()+"</VoiceType>");
            String saveXML ="PUT /System/CrossBorderDetectCfgEx"+"\r\n\r\n" + data_buffer.toString();
            DevicesManage.getInstance().
                    cmd902(mCamModel.devId, saveXML,"");
        }
    }

    void saveOffDutyDetectParam() throws JSONException {
        // Same pattern, sent to the off-duty config path.
        if(mCamModel.supportAICapWithName("OffDutyDetect")&&OffDutyDetectXML!=null) {
            StringBuffer data_buffer = new StringBuffer(OffDutyDetectXML);
            data_buffer = replaceValueForKey(data_buffer,"VoiceType","<VoiceType>"+audioAlarmModel.audioType()+"</VoiceType>");
            String saveXML ="PUT /System/OffDutyDetectCfgEx"+"\r\n\r\n" + data_buffer.toString();
            DevicesManage.getInstance().
                    cmd902(mCamModel.devId, saveXML,"");
        }
    }

    void saveObjectTrackParam() throws JSONException {
        // Same pattern, sent to the intelligent-track path.
        if(mCamModel.supportAICapWithName("ObjectTrack")&&ObjectTrackXML!=null) {
            StringBuffer data_buffer = new StringBuffer(ObjectTrackXML);
            data_buffer = replaceValueForKey(data_buffer,"VoiceType","<VoiceType>"+audioAlarmModel.audioType()+"</VoiceType>");
            String saveXML ="PUT /AI/IntelligentTrack"+"\r\n\r\n" + data_buffer.toString();
            DevicesManage.getInstance().
                    cmd902(mCamModel.devId, saveXML,"");
        }
    }

    void saveMotionParam() throws JSONException {
        // Same pattern, sent to the motion path for channel 1.
        if(mCamModel.supportAICapWithName("Motion")&&MotionXML!=null) {
            StringBuffer data_buffer = new StringBuffer(MotionXML);
            data_buffer = replaceValueForKey(data_buffer,"VoiceType","<VoiceType>"+audioAlarmModel.audioType()+"</VoiceType>");
            String saveXML = String.format(Locale.ENGLISH,"PUT /Pictures/%d/Motion", 1)+"\r\n\r\n" + data_buffer.toString();
            DevicesManage.getInstance().
                    cmd902(mCamModel.devId, saveXML,"");
        }
    }

    // Replaces the whole element <key ...>...</key> with the given text
    private StringBuffer replaceValueForKey(StringBuffer data_buffer,String key, String replacement) throws JSONException {
        // ret is the same object as data_buffer, so the input is edited in place. The search tries
        // "<key>" first, then "<key " for a tag with attributes, and gives up unchanged if either
        // the start or "/key>" is missing. Example: in "<a><VoiceType>1</VoiceType></a>", start is
        // 3, "/VoiceType>" is at 16, end becomes 16+11=27, and the range [3,27) is replaced.
        StringBuffer ret =data_buffer;
        String startMark = String.format(Locale.ENGLISH,"<%s>", key);
        String endMark = String.format(Locale.ENGLISH,"/%s>",key);
        int startIndex;
        int endIndex;
        startIndex= data_buffer.indexOf(startMark);
        if(startIndex<0) {
            startMark = String.format(Locale.ENGLISH, "<%s ", key);
            startIndex = data_buffer.indexOf(startMark);
        }
        if(startIndex<0){
            return ret;
        }
        endIndex=data_buffer.indexOf(endMark);
        if(endIndex<0){
            return ret;
        }
        endIndex=endIndex+endMark.length();
        ret.replace(startIndex, endIndex, replacement);

        return ret;
    }
}
