/*
 * Shows and edits a camera's audio settings as a list of rows, and saves them to the device.
 * onCreate finds the camera model from the "devid" intent extra and takes its audio stream model,
 * which every row reads and writes. On first resume the screen registers with LuDataCenter and
 * sends GET requests. didReceiveNotificationForName then closes the loading dialog and rebuilds
 * the rows. Choice dialogs and sliders change only the local model until the save button sends PUT
 * requests, whose ResponseStatus reply reports success or failure.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;

import butterknife.BindView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSliderItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTipStringItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_audioStreamModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuAudioParamActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface{
    
    /**
     * Cell ids serve as keys for mTitleMap and as switch case labels; they must stay final with
     * literal values to remain constant expressions, or the string switches no longer compile.
     */
    private final String g_speak_type_cell = "g_speak_type_cell";
    private final String g_audio_method_cell = "g_audio_in_method_cell";            //麦克风硬件选择
    private final String g_audio_codec_cell = "g_audio_codec_cell";
    private final String g_audio_in_volume_cell = "g_audio_in_volume_cell";
    private final String g_audio_out_volume_cell = "g_audio_out_volume_cell";
    private final String g_tip_info_cell = "g_tip_info_cell";
    private final String g_general_split_cell = "g_general_split_cell";
    
    @BindView(R.id.listview)
    ListView mListView;
    
    private LuSettingAdapter mListAdapter = null;
    private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();
    /**
     * Maps cell id to display text, filled by initTitleMap; split cells have no entry.
     */
    private Map<String, String> mTitleMap = new HashMap<String, String>();
    
    public LuCameraModel mCamModel = null;
    
    /**
     * Same object as mCamModel.audioStreamModel, so edits made here are also held on the shared
     * camera model.
     */
    zalnelio_audioStreamModel audioStreamModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_audio_param));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
        //* 适配刘海屏
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        //* 获取设备唯一标识获取设备模型
        Intent infoData = getIntent();
        String devid = infoData.getStringExtra("devid");
        // Takes the devid extra as given, with no null check on it or on the returned model.
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);
        audioStreamModel = mCamModel.audioStreamModel;
        
        //* 布局、数据
        setupSubviews();
        // setupSubviews has already called reloadData, so the rows are built a second time here.
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen to receive device notifications; willReturnBack clears it again.
        LuDataCenter.getInstance().setInterface(this);
        if(mIsFirstAppear)
        {
            mIsFirstAppear = false;
            // Passing this as callback means cancelling this load dialog reaches
            // onLuDialogManuleCancel and leaves the screen.
            mDialog.showLoad(m_context, this, 0, -1, null, true);
            loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }

    @Override
    public void willReturnBack() {
        // Unregisters before leaving so late replies are not delivered to a finished screen.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });
        initTitleMap();
        reloadData();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }
    
    /**
     * Rebuilds rows in display order; for example, with AEC supported and a non-hiplus OEM it
     * gives 8 rows: speak type, tip, split, method, codec, in volume, out volume, split.
     */
    public void reloadData(){
        // Locks the list so a rebuild and a row lookup on the same list do not interleave.
        synchronized (mDataList) {
            mDataList.clear();
            // Only the hiplus OEM gets a leading section gap.
            if(LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            
            // Speak type rows and their tip appear only on devices with AEC support, matching the
            // extra intercom requests in loadDeviceInfo and willEnterEditMode.
            if(mCamModel.supportAEC()){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_speak_type_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_tip, g_tip_info_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_audio_method_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_audio_codec_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_slider, g_audio_in_volume_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_slider, g_audio_out_volume_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mListAdapter.setDataList(mDataList);
        }
    }
    
    public void initTitleMap(){
        mTitleMap.put(g_audio_method_cell, getString(R.string.device_setting_audio_mothod));
        mTitleMap.put(g_audio_codec_cell, getString(R.string.device_setting_audio_codec));
        mTitleMap.put(g_audio_in_volume_cell, getString(R.string.device_setting_audio_in_volume));
        mTitleMap.put(g_audio_out_volume_cell, getString(R.string.device_setting_audio_out_volume));
        mTitleMap.put(g_speak_type_cell, getString(R.string.speak_type_title));
        mTitleMap.put(g_tip_info_cell, getString(R.string.speak_type_tip));
    }
    
    // 设备请求数据
    public void loadDeviceInfo() {
        // The intercom mode request is sent only with AEC support; the audio stream request is
        // always sent.
        if(mCamModel.supportAEC()){
            DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/DeviceIntercomMode", "");
        }
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Streams/AudioStream", "");
    }
    
    // 设备通知信息
    @Override
    public void didReceiveNotificationForName(String strName, String strDevId, JSONObject capacity) {
        // Notifications for other devices are ignored.
        if(!strDevId.equals(mCamModel.devId)) {
            return;
        }
        LuLog.d(TAG,"name: " + strName + " capacity: " + capacity);
        String audioStream = "AudioStream";
        String responseStatus= "ResponseStatus";
    
        // The audio stream reply closes the loading dialog and redraws; the intercom reply alone
        // closes nothing.
        if(strName.equals(audioStream)){
            mDialog.close();
            reloadData();
        }
    
        if (strName.equals(responseStatus)) {
            try {
                JSONObject response = capacity.getJSONObject("capacity");
                String request_url = response.getString("requestURL");
                String statusCode = response.getString("statusCode");
            
                // Only the audio stream PUT reply ends a save, since it is sent last; a status
                // code of "0" means success and any other value means failure.
                if(request_url.startsWith("/Streams/AudioStream")){
                    mDialog.close();
                    if(statusCode.equals("0")){
                        showMessage(m_context, R.string.global_save_succeed);
                    }else{
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public Object createHolder(int position, View itemView) {
        final LuSettingItem item = mDataList.get(position);
        if (item.celltype==LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context,itemView);
        }
        else if (item.celltype==LuSettingItem.LuSettingItemType_slider){
            LuSliderItemViewHolde holder = new LuSliderItemViewHolde(m_context, itemView);
            // Volumes use the range 0 to 100.
            holder.seekbar.setMax(100);
            holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    LuLog.d(TAG, "onProgressChanged" + progress);
                    // The tag is set per row in updateHolder; any tag other than the in-volume id
                    // is treated as out volume.
                    String tag = (String)seekBar.getTag();
                    if(tag.equals(g_audio_in_volume_cell)){
                        audioStreamModel.setAudioInVolume(progress);
                    }else{
                        audioStreamModel.setAudioOutVolume(progress);
                    }
        
                    holder.valueTextView.setText("" + progress);
                }
    
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    LuLog.d(TAG, "onStartTrackingTouch");
                }
    
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LuLog.d(TAG, "onStopTrackingTouch");
                }
            });
            return holder;
        }else if (item.celltype==LuSettingItem.LuSettingItemType_tip){
            return new LuTipStringItemViewHolde(itemView);
        }
        return null;
    }
    
    @Override
    public void updateHolder(int position, Object holder) {

        if(holder == null){
            return;
        }

        final LuSettingItem item = mDataList.get(position);
        if(item == null){
            return;
        }
        
        if (item.celltype==LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde generalHolder = (LuGeneralItemViewHolde)holder;
            // Clears detail text first so a reused row does not show an old value while the model
            // is still empty.
            generalHolder.detailTextView.setText("");
            generalHolder.showBottomLine(item.bHasBottomLine);
            generalHolder.titleTextView.setText(mTitleMap.get(item.cellid));
            
            // Titles are drawn before this check, so rows show titles before the device reply
            // arrives.
            if(audioStreamModel.audioStreamInfo == null){
                return;
            }
            switch (item.cellid) {
                case g_audio_method_cell:{
                    // audioMethod() is used as an index into audioMethodArr to get the label
                    // shown.
                    generalHolder.detailTextView.setText(audioStreamModel.audioMethodArr.get(audioStreamModel.audioMethod()));
                    break;
                }
                case g_audio_codec_cell:{
                    generalHolder.detailTextView.setText(audioStreamModel.audioCodec());
                    break;
                }

                case g_speak_type_cell:
                    generalHolder.detailTextView.setText(audioStreamModel.speakTypeArr.get(audioStreamModel.speakType()));
                    break;
            }
        }
        else if (item.celltype==LuSettingItem.LuSettingItemType_slider) {
            LuSliderItemViewHolde sliderHolder = (LuSliderItemViewHolde)holder;
            sliderHolder.titleTextView.setText(mTitleMap.get(item.cellid));
            sliderHolder.showBottomLine(item.bHasBottomLine);
            // Tags the seekbar with its cell id so the shared listener from createHolder knows
            // which volume it changes.
            sliderHolder.seekbar.setTag(item.cellid);
            
            if(audioStreamModel.audioStreamInfo == null){
                return;
            }
            switch (item.cellid) {
                case g_audio_in_volume_cell:{
                    sliderHolder.seekbar.setProgress(audioStreamModel.audioInVolume());
                    sliderHolder.valueTextView.setText(""+audioStreamModel.audioInVolume());
                    break;
                }
                case g_audio_out_volume_cell:{
                    sliderHolder.seekbar.setProgress(audioStreamModel.audioOutVolume());
                    sliderHolder.valueTextView.setText(""+audioStreamModel.audioOutVolume());
                    break;
                }
                default:
                    break;
            }
        }else if(item.celltype == LuSettingItem.LuSettingItemType_tip){
            LuTipStringItemViewHolde tipHolder = (LuTipStringItemViewHolde)holder;
            tipHolder.titleTextView.setText(mTitleMap.get(item.cellid));
        }
    }
    
    /**
     * Only the method and speak type rows react to a click, by opening a choice dialog; other rows
     * are ignored.
     */
    public void itemClickedAction(int postion) {
        final LuSettingItem item = mDataList.get(postion);
        if(item == null) {
            return;
        }
    
        String currentStr= "";
        List<String> arr;
        switch (item.cellid) {
            case g_audio_method_cell:
                arr = audioStreamModel.audioMethodArr;
                currentStr = audioStreamModel.audioMethodArr.get(audioStreamModel.audioMethod());
                LuChoiseItemDialog itemDialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), arr, currentStr).create();
                itemDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int customTag, int index) {
                        // The chosen index is stored in the model only, and the device is updated
                        // only when saved.
                        audioStreamModel.setAudioMethod(index);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                itemDialog.show();
                break;
            case g_speak_type_cell :
                arr = audioStreamModel.speakTypeArr;
                currentStr = audioStreamModel.speakTypeArr.get(audioStreamModel.speakType());
                LuChoiseItemDialog speakDialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), arr, currentStr).create();
                speakDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int customTag, int index) {
                        audioStreamModel.setSpeakType(index);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                speakDialog.show();
                break;
        }
    }
    
    // 保存操作
    @Override
    public void willEnterEditMode(boolean startEdit) {
        hideKeyboard();
        // No callback is given here, so cancelling the save dialog does not leave the screen.
        mDialog.showLoad(m_context, null, 0, -1, null);
        
        if(mCamModel.supportAEC()) {
            // The request text is the request line, then a blank line ("\r\n\r\n"), then the body,
            // in the manner of an HTTP request.
            String intercomCmd = "PUT /System/DeviceIntercomMode\r\n\r\n" + audioStreamModel.intercomSaveParam();
            DevicesManage.getInstance().cmd902(mCamModel.devId, intercomCmd, "");
        }
    
        // Sent after the intercom PUT; its ResponseStatus reply closes the dialog and shows the
        // result.
        String audioCmd = "PUT /Streams/AudioStream\r\n\r\n" + audioStreamModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, audioCmd, "");
    }
    
    @Override
    public void onLuDialogManuleCancel(int requestCode) {
        // Cancelling the loading dialog leaves the screen.
        willReturnBack();
    }
}
