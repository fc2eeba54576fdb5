/*
 * Shows and edits the video encoding settings of one device's streams. It finds the camera model
 * from the "devid" extra, asks the device for each stream's settings and capabilities through
 * DevicesManage.cmd902, and builds a settings list once the replies arrive. Replies come in
 * through didReceiveNotificationForName, which fills the shared zalnelio_VideoStreamModel.
 * reloadData rebuilds the row list and updateHolder reads each row's display value from that
 * model. Row taps open choice or text dialogs whose callbacks write into the model, so edits stay
 * local until willEnterEditMode serialises the selected stream and sends it as a PUT. A successful
 * save snapshots the edited stream into its copy, and clicking a stream segment restores that
 * stream from its copy, which discards unsaved edits.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_VideoStreamModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.zalnelio.mykj.View.LuTextfieldDialog;
import com.smarx.notchlib.NotchScreenManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves rows to LuSettingAdapter and listens for device notifications from LuDataCenter. The
 * listener is registered in onResume and cleared in willReturnBack.
 */
public class LuVideoParamActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {

    /**
     * The checked radio in this group decides which stream is shown, edited and saved, through
     * curStreamID: 1 is the main stream, 2 is sub stream 1 and 3 is sub stream 2.
     */
    @BindView(R.id.stream_type_segment)
    SegmentedGroup streamTypeSegment;

    @Override
    protected int getContentView() {
        return R.layout.activity_video_param;
    }

    /**
     * Holds the fetched stream JSON, the capability data and the saved copies of each stream. The
     * dialog callbacks edit it and willEnterEditMode serialises it. It must be created in onCreate
     * before setupSubviews, because setupSubviews calls reloadData, which reads it.
     */
    zalnelio_VideoStreamModel videoStreamModel;

    /**
     * The cell ids key the rows in mDataList, the titles in mTitleMap and the case labels in
     * updateHolder and itemClickedAction. A String switch needs constant labels, so these must
     * stay final fields initialised with literals.
     */
    private final String g_hvr_channel_cell = "g_hvr_channel_cell";
    private final String g_stream_type_cell = "g_stream_type_cell";
    private final String g_video_codec_cell = "g_video_codec_cell";
    private final String g_resolution_cell = "g_resolution_cell";
    private final String g_framerate_cell = "g_framerate_cell";
    private final String g_bitrate_type_cell = "g_bitrate_type_cell";
    private final String g_bitrate_value_cell = "g_bitrate_value_cell";
    private final String g_quality_cell = "g_quality_cell";
    /**
     * All separator rows share this id. It has no title entry, and createHolder gives it no view
     * holder.
     */
    private final String g_general_split_cell = "g_general_split_cell";


    @BindView(R.id.listview)
    ListView mListView = null;
    /**
     * Receives mDataList in reloadData and asks back through createHolder and updateHolder for
     * each position.
     */
    private LuSettingAdapter mListAdapter = null;
    /**
     * Row positions here match the adapter's positions, and createHolder, updateHolder and
     * itemClickedAction all index it by position. Its contents are only rebuilt inside reloadData,
     * which then hands the list back to the adapter.
     */
    private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();
    /**
     * Maps a cell id to its localised row title. The same title is reused as the heading of that
     * row's dialog.
     */
    private Map<String, String> mTitleMap = new HashMap<String, String>();

    public LuCameraModel mCamModel = null;

    /**
     * One-based device channel used in every /Streams request path. It starts at 1 and changes
     * only through the channel row on DVR, NVR and HVR devices.
     */
    int channelID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_video_param));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        //状态栏透明化
        translucentStatusBar();
        // The camera model has to be resolved here, before setupSubviews, because setupSubviews
        // calls mCamModel.streamCount() and reloadData calls its device-type checks.
        String ownerId = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(ownerId);
        videoStreamModel = new zalnelio_VideoStreamModel(m_context);
        // This starting value is only provisional; reloadData overwrites it with the stream picked
        // by the segment.
        videoStreamModel.curStreamID = 1;
        setupSubviews();
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers on every resume so stream notifications reach this screen again after
        // another screen has taken the interface.
        LuDataCenter.getInstance().setInterface(this);
        // The fetch runs only on the first appearance, so returning to the screen keeps the edits
        // in the model. The loading dialog opened here is closed when the StreamCapability reply
        // arrives.
        if(mIsFirstAppear) {
            mIsFirstAppear = false;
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
        // Clears the data-center listener before leaving so that late device replies no longer
        // reach this screen.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemClickedAction(i);
            }
        });
        // The second sub-stream radio is only offered when the camera reports three streams.
        // loadDeviceInfo uses the same test to decide whether to request stream 3.
        if(mCamModel.streamCount() == 3) {
            findViewById(R.id.sub2_stream_radio).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sub2_stream_radio).setVisibility(View.GONE);
        }
        // Titles must be in the map before the adapter renders rows, because updateHolder reads
        // them.
        initTitleMap();
        reloadData();
    }


    /**
     * Maps the checked radio id to a stream number. Any other id falls back to 1, the main stream.
     */
    int curStreamID(){
        int streamRadioID = this.streamTypeSegment.getCheckedRadioButtonId();
        if(streamRadioID == R.id.main_stream_radio) {
            return 1;
        } else if(streamRadioID == R.id.sub1_stream_radio) {
            return 2;
        } else if(streamRadioID == R.id.sub2_stream_radio) {
            return 3;
        } else {
            return 1;
        }
    }
    //刷新页面
    public void reloadData(){
        // Clears and refills the list while holding the list's lock, and rereads the selected
        // stream so the rows match the current segment.
        synchronized (mDataList) {
            mDataList.clear();
            videoStreamModel.curStreamID = curStreamID();

            JSONObject streamInfo = null;
            if (videoStreamModel.curStreamID == 1) {
                //主码流
                streamInfo = videoStreamModel.mainStreamInfo;
            } else if (videoStreamModel.curStreamID == 2) {
                //子码流1
                streamInfo = videoStreamModel.subStream1Info;
            } else if (videoStreamModel.curStreamID == 3) {
                //子码流2
                streamInfo = videoStreamModel.subStream2Info;
            }

            // Multi-channel recorders get an extra channel row and separator at the top, which
            // shifts every later row down by two positions.
            if (mCamModel.isDVRDevice() || mCamModel.isNVRDevice() || mCamModel.isHVRDevice()) {
                //DVR|NVR|HVR多通道,增加通道设置
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_hvr_channel_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_stream_type_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_video_codec_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_resolution_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_framerate_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_bitrate_type_cell, true));

            // Falls back to "CBR" when the selected stream has not arrived yet or has no
            // BitrateType key, so the bitrate value row is shown before any data is loaded.
            String bitrateType = "CBR";
            if (streamInfo != null) {
                try {
                    bitrateType = streamInfo.getString("BitrateType");
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            // For example, a stream whose BitrateType is "VBR" gets the quality row instead of the
            // bitrate value row. The row count stays the same and only the fifth general row
            // changes.
            if (bitrateType.equals("CBR")) {
                //固定码率，添加码率设置
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_bitrate_value_cell, true));
            } else {
                //可变码率，添加质量设置
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_quality_cell, true));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

            // The same list object is handed back each time, so the adapter and this activity keep
            // sharing one list.
            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap(){
        mTitleMap.put(g_stream_type_cell, getString(R.string.device_setting_video_stream_type));
        mTitleMap.put(g_video_codec_cell, getString(R.string.device_setting_video_video_codec));
        mTitleMap.put(g_resolution_cell, getString(R.string.device_setting_video_resolution));
        mTitleMap.put(g_framerate_cell, getString(R.string.device_setting_video_framerate));
        mTitleMap.put(g_bitrate_type_cell, getString(R.string.device_setting_video_bitrate_type));
        mTitleMap.put(g_bitrate_value_cell, getString(R.string.device_setting_video_bitrate_value));
        mTitleMap.put(g_quality_cell, getString(R.string.device_setting_video_quality));
        mTitleMap.put(g_hvr_channel_cell, getString(R.string.liveview_select_channel));

    }

    public void loadDeviceInfo(){
        // Locale.ENGLISH keeps the channel digits ASCII in the path. For channelID 3 the requests
        // are "GET /Streams/3/1", "GET /Streams/3/2", "GET /Streams/3/3" when three streams exist,
        // and then "GET /Streams/3/CapabilityV2".
        DevicesManage.getInstance().cmd902(mCamModel.devId, String.format(Locale.ENGLISH,"GET /Streams/%d/1", channelID ), "");
        DevicesManage.getInstance().cmd902(mCamModel.devId, String.format(Locale.ENGLISH,"GET /Streams/%d/2", channelID ), "");
        if(mCamModel.streamCount() == 3) {
            DevicesManage.getInstance().cmd902(mCamModel.devId, String.format(Locale.ENGLISH,"GET /Streams/%d/3", channelID ), "");
        }
        // The capability request is sent last. Its StreamCapability reply is the one that closes
        // the loading dialog and triggers reloadData.
        DevicesManage.getInstance().cmd902(mCamModel.devId, String.format(Locale.ENGLISH,"GET /Streams/%d/CapabilityV2", channelID ), "");
    }

    @Override
    public void didReceiveNotificationForName(String notificationName, String devId, JSONObject parameters) {
        // Notifications for other devices are ignored, because the data center delivers events for
        // every device to the one registered interface.
        if(!devId.equals(mCamModel.devId)) {
            return;
        }
        LuLog.d(TAG, "name: " + notificationName + " capacity: " + parameters);
        // A stream configuration reply carries its settings as XML plus a capacity object, and the
        // model parses both. No reload happens here; the list refreshes when the capability reply
        // arrives.
        if (notificationName.equals("StreamConfig")) {
            try {
                String xml = parameters.getString("xml");
                JSONObject Capacity = parameters.getJSONObject("capacity");
                videoStreamModel.updateStreamInfo(xml, Capacity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (notificationName.equals("StreamCapability")) {
            try {
                // Stores the capability object that the choice lists (codecs, resolutions, frame
                // rates, bitrates) are presumably built from. The loading dialog is closed even if
                // parsing fails, so the screen is not left blocked.
                JSONObject capacity = parameters.getJSONObject("capacity");
                videoStreamModel.capacityInfo = capacity;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDialog.close();
            reloadData();
        } else if (notificationName.equals("ResponseStatus")) {
            try {
                JSONObject Capacity = parameters.getJSONObject("capacity");
                // Only status replies whose requestURL starts with "/Streams/" are handled here;
                // any other status reply is ignored.
                String requestURL = Capacity.getString("requestURL");
                String statusCode = Capacity.getString("statusCode");
                if (requestURL.startsWith("/Streams/")) {
                    //视频参数设置回调
                    mDialog.close();
                    // A status code of "0" counts as success. The selected stream's current JSON
                    // is then deep-copied into its copy field, so that switching segments later
                    // restores these saved values instead of the older ones.
                    if(statusCode.equals("0")) {
                        int curStreamID = curStreamID();
                        if (curStreamID == 1) {
                            //主码流
                            videoStreamModel.mainStreamInfoCopy = new JSONObject(videoStreamModel.mainStreamInfo.toString());
                        } else if (curStreamID == 2) {
                            //子码流1
                            videoStreamModel.subStream1InfoCopy = new JSONObject(videoStreamModel.subStream1Info.toString());
                        } else if (curStreamID == 3) {
                            //子码流2
                            videoStreamModel.subStream2InfoCopy = new JSONObject(videoStreamModel.subStream2Info.toString());
                        }
                        showMessage(m_context, R.string.global_save_succeed);
                    } else {
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public Object createHolder(int position, View view) {
        // Only general rows get a holder; separator rows return null, and updateHolder skips them.
        LuSettingItem item = mDataList.get(position);
        if(item.celltype == LuSettingItem.LuSettingItemType_general)
            return new LuGeneralItemViewHolde(m_context, view);
        else
            return null;
    }

    @Override
    public void updateHolder(int position, Object viewHolder) {
        if(viewHolder == null) {
            return;
        }
        LuSettingItem item = mDataList.get(position);
        if(item == null) {
            return;
        }

        if(item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holder = (LuGeneralItemViewHolde)viewHolder;
            // Clears the detail text first, because recycled holders may still show another row's
            // value and some rows return before setting one.
            holder.detailTextView.setText("");
            holder.showBottomLine(item.bHasBottomLine);
            holder.titleTextView.setText(mTitleMap.get(item.cellid));
            // Until both the main stream and sub stream 1 have arrived, general rows show only
            // their title. Sub stream 2 is not part of this check.
            if(videoStreamModel.mainStreamInfo == null || videoStreamModel.subStream1Info == null) {
                return;
            }
            switch (item.cellid) {
                case g_stream_type_cell:
                    if (videoStreamModel.streamType() == zalnelio_VideoStreamModel.zalnelio_streamType.zalnelio_streamType_video)
                        holder.detailTextView.setText(R.string.device_setting_video_stream_type_video);
                    else
                        holder.detailTextView.setText(R.string.device_setting_video_stream_type_videoandaudio);

                    break;
                case g_video_codec_cell:
                    holder.detailTextView.setText(videoStreamModel.codecName());
                    break;
                case g_resolution_cell:
                    holder.detailTextView.setText(videoStreamModel.resolutionStr());
                    break;
                case g_framerate_cell:
                    holder.detailTextView.setText(""+videoStreamModel.framerate());
                    break;
                case g_hvr_channel_cell:
                    // For example, with channelID 2 this shows the localised channel label
                    // followed by " 2".
                    holder.detailTextView.setText(getString(R.string.device_channel_name) + " " + channelID);
                    break;
                case g_bitrate_type_cell:
                    if(videoStreamModel.bitrateType() == zalnelio_VideoStreamModel.zalnelio_bitrateType.zalnelio_bitrateType_cbr)
                        holder.detailTextView.setText(R.string.device_setting_video_bitrate_type_cbr);
                    else
                        holder.detailTextView.setText(R.string.device_setting_video_bitrate_type_vbr);
                    break;
                case g_quality_cell:
                    // quality() is used as an index into qualityArr, so it must stay within the
                    // bounds of that list.
                    holder.detailTextView.setText(videoStreamModel.qualityArr.get(videoStreamModel.quality()));
                    break;
                case g_bitrate_value_cell:
                    holder.detailTextView.setText(""+videoStreamModel.bitrate());
                    break;
                default:

                    break;

            }
        }
    }

    public void itemClickedAction(int row){
        LuSettingItem item = mDataList.get(row);
        if(item == null) {
            return;
        }
        switch (item.cellid) {
            case g_stream_type_cell: {
                // The option order matters: index 0 means video only and index 1 means video with
                // audio, and didSelectItem maps j back using the same order.
                List<String> describArr= Arrays.asList(getString(R.string.device_setting_video_stream_type_video), getString(R.string.device_setting_video_stream_type_videoandaudio));
                String initValue = describArr.get(0);
                if(videoStreamModel.streamType() != zalnelio_VideoStreamModel.zalnelio_streamType.zalnelio_streamType_video)
                    initValue = describArr.get(1);
                LuChoiseItemDialog dialog =(LuChoiseItemDialog)new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), describArr, initValue)
                        .create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int i, int j) {
                        if(j == 0)
                            videoStreamModel.setStreamType(zalnelio_VideoStreamModel.zalnelio_streamType.zalnelio_streamType_video);
                        else
                            videoStreamModel.setStreamType(zalnelio_VideoStreamModel.zalnelio_streamType.zalnelio_streamType_videoandaudio);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
            break;
            case g_video_codec_cell: {
                // Offers the codecs listed in the capability array. Entries without a "Codec" key
                // are skipped after logging the exception.
                JSONArray codecArray = videoStreamModel.codecArr();

                List<String> describArr = new ArrayList<>();
                for(int i = 0; i < codecArray.length(); i ++)
                {
                    try {
                        JSONObject child = codecArray.getJSONObject(i);
                        String codecName = child.getString("Codec");
                        // "H.265+" is left out of the options for sub stream 2 only. The list
                        // index j therefore refers to describArr, not to codecArray.
                        if(videoStreamModel.curStreamID == 3 && codecName.equals("H.265+"))
                            continue;
                        else
                            describArr.add(codecName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                LuChoiseItemDialog dialog =(LuChoiseItemDialog)new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), describArr, videoStreamModel.codecName())
                        .create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int i, int j) {

                        String name = describArr.get(j);
                        videoStreamModel.setCodecName(name);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
            break;
            case g_resolution_cell: {

                // The resolution strings come straight from the model, and the chosen string is
                // written back unchanged.
                List<String> describArr= videoStreamModel.resolutionArr();
                LuChoiseItemDialog dialog =(LuChoiseItemDialog)new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), describArr, videoStreamModel.resolutionStr())
                        .create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int i, int j) {
                        videoStreamModel.setResolutionStr(describArr.get(j));
                        mListAdapter.notifyDataSetChanged();

                    }
                });
                dialog.show();
            }
            break;
            case g_framerate_cell: {
                List<String> describArr= new ArrayList<>();
                // Offers every whole frame rate from 1 up to maxFramerate(). A maximum of 25 gives
                // "1" to "25", so the selected index j stands for the frame rate j+1.
                for(int i = 1; i <= videoStreamModel.maxFramerate(); i++)
                {
                    describArr.add(""+i);
                }
                LuChoiseItemDialog dialog =(LuChoiseItemDialog)new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), describArr, ""+videoStreamModel.framerate())
                        .create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int i, int j) {
                        videoStreamModel.setFramerate(Integer.parseInt(describArr.get(j)));
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
            break;
            case g_bitrate_type_cell: {
                // Index 0 is CBR and index 1 is VBR, in the same order used by didSelectItem
                // below.
                List<String> describArr = Arrays.asList(getString(R.string.device_setting_video_bitrate_type_cbr), getString(R.string.device_setting_video_bitrate_type_vbr));
                String InitValue = describArr.get(0);
                if(videoStreamModel.bitrateType() == zalnelio_VideoStreamModel.zalnelio_bitrateType.zalnelio_bitrateType_cbr)
                    InitValue = describArr.get(0);
                else
                    InitValue = describArr.get(1);
                LuChoiseItemDialog dialog =(LuChoiseItemDialog)new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), describArr, InitValue)
                        .create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int i, int j) {
                        if(j == 0)
                            videoStreamModel.setBitrateType(zalnelio_VideoStreamModel.zalnelio_bitrateType.zalnelio_bitrateType_cbr);
                        else
                            videoStreamModel.setBitrateType(zalnelio_VideoStreamModel.zalnelio_bitrateType.zalnelio_bitrateType_vbr);
                        // Calls reloadData rather than just notifying the adapter, because
                        // switching between CBR and VBR swaps the bitrate value row for the
                        // quality row.
                        reloadData();
                    }
                });
                dialog.show();
            }
            break;
            case g_quality_cell: {
                List<String> describArr = videoStreamModel.qualityArr;
                // The current quality value doubles as the index of the preselected entry in
                // qualityArr.
                String InitValue = describArr.get(videoStreamModel.quality());

                LuChoiseItemDialog dialog =(LuChoiseItemDialog)new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), describArr, InitValue)
                        .create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int i, int j) {
                        videoStreamModel.setQuality(j);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
            break;
            case g_hvr_channel_cell: {
                List<String> describArr=new ArrayList<String>();
                final List<String> valueArr = new ArrayList<String>();
                // Channels are numbered from 1 to channelNum. valueArr keeps the plain numbers
                // parallel to the labels, so index j gives both the label and the channel.
                for(int i = 1; i<= mCamModel.channelNum; i++) {
                    //通道从1开始
                    describArr.add(String.format(Locale.ENGLISH,"%s %d", getString(R.string.device_channel_name), i));
                    valueArr.add(""+i);
                }
                LuChoiseItemDialog dialog =(LuChoiseItemDialog)new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), describArr, null)
                        .create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int i, int j) {
                        // Changing the channel refetches all streams and capabilities for it. The
                        // old channel's data stays on screen until the StreamCapability reply
                        // reloads the list.
                        channelID = Integer.parseInt(valueArr.get(j));
                        mDialog.showLoad(m_context, LuVideoParamActivity.this, 0, -1, null, true);
                        loadDeviceInfo();
                    }
                });
                dialog.show();
            }
            break;
            case g_bitrate_value_cell: {
                // The last entry of bitrateArr is treated as the custom-value option, and every
                // other entry must parse as an integer bitrate.
                List<String> describArr = videoStreamModel.bitrateArr();
                LuChoiseItemDialog dialog =(LuChoiseItemDialog)new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), describArr, ""+videoStreamModel.bitrate())
                        .create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int i, int j) {
                        if((describArr.size() - 1) == j){  //最后一项为自定义码率
                            inputCustomBitrate();
                        }else{
                            videoStreamModel.setBitrate(Integer.parseInt(describArr.get(j)));
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                });
                dialog.show();
            }
            break;
            default:
                break;
        }
    }

    void inputCustomBitrate() {
        int maxnumber;
        int minnumber;
        // The main stream accepts 128 to 12288, and both sub streams accept 64 to 2048.
        if(curStreamID() == 1) {
            //主码流
            maxnumber = 12288;
            minnumber = 128;

        } else {
            //子码流
            maxnumber = 2048;
            minnumber = 64;

        }
        // For the main stream this builds the hint "128~12288Kbps", which is also placed into the
        // error message when input is rejected.
        String warmStr = String.format(Locale.ENGLISH, "%d~%dKbps", minnumber, maxnumber);

        LuTextfieldDialog.Builder builder =
                new LuTextfieldDialog.Builder(m_context, mTitleMap.get(g_bitrate_value_cell), warmStr, null, ""+videoStreamModel.bitrate(), new LuTextfieldDialog.LuTextfieldDialogCallback(){

                    @Override
                    public boolean willSetValue(String value, String devId) {

                        String name = value;
                        int val;
                        try {
                            val = Integer.parseInt(name);
                        } catch (NumberFormatException e) {
                            // Input that is not a whole number is treated as out of range.
                            val = minnumber - 1;
                        }
                        // For example, entering 20000 on the main stream exceeds 12288 and is
                        // rejected. Input such as "abc" becomes 127 and is rejected too. Returning
                        // false leaves the model unchanged.
                        if(val < minnumber || val > maxnumber)
                        {
                            showMessage(m_context,  String.format(getString(R.string.device_setting_video_bitrate_invalid), warmStr));
                            return false;
                        }
                        videoStreamModel.setBitrate(val);
                        //刷新列表
                        mListAdapter.notifyDataSetChanged();

                        return true;
                    }
                });
        LuTextfieldDialog customDialog=(LuTextfieldDialog) builder.create();
        // Switches the text field to the phone-number input class so a numeric keypad is offered.
        builder.usernameEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        customDialog.show();
    }

    @OnClick({R.id.main_stream_radio, R.id.sub1_stream_radio, R.id.sub2_stream_radio})
    public void segmentValueChanged(View item){
        //恢复参数
        try {
            // Restores the clicked stream from its copy, discarding unsaved edits. A click on the
            // stream already shown also resets its edits.
            if(item.getId() == R.id.main_stream_radio){
                videoStreamModel.mainStreamInfo  = new JSONObject(videoStreamModel.mainStreamInfoCopy.toString());
            }else if(item.getId() == R.id.sub1_stream_radio){
                videoStreamModel.subStream1Info = new JSONObject(videoStreamModel.subStream1InfoCopy.toString());
            }else if(item.getId() == R.id.sub2_stream_radio){
                videoStreamModel.subStream2Info = new JSONObject(videoStreamModel.subStream2InfoCopy.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // reloadData rereads the segment, so the rows switch to the newly checked stream.
        reloadData();
    }


    @Override
    public void willEnterEditMode(boolean position) {
        hideKeyboard();
        mDialog.showLoad(m_context, null, 0, -1, null);

        // Only the selected stream is serialised and sent. The other streams keep their local
        // edits, but those edits are replaced from the copies when their segment is clicked.
        String xml = videoStreamModel.saveParam();
        int curStreamID = curStreamID();
        if (curStreamID == 1) {
            //主码流
            String request = String.format(Locale.ENGLISH,"PUT /Streams/%d/1", channelID ) + "\r\n\r\n" + xml;
            DevicesManage.getInstance().cmd902(mCamModel.devId, request, "");
        } else if (curStreamID == 2) {
            //子码流1
            String request = String.format(Locale.ENGLISH,"PUT /Streams/%d/2", channelID ) + "\r\n\r\n" + xml;
            DevicesManage.getInstance().cmd902(mCamModel.devId, request, "");
        } else if (curStreamID == 3) {
            //子码流2
            String request = String.format(Locale.ENGLISH,"PUT /Streams/%d/3", channelID ) + "\r\n\r\n" + xml;
            DevicesManage.getInstance().cmd902(mCamModel.devId, request, "");
        }
    }
    @Override
    public void onLuDialogManuleCancel(int tag) {
        // A manual cancel of the loading dialog leaves the screen through willReturnBack, which
        // also unregisters the data-center listener.
        willReturnBack();
    }
}
