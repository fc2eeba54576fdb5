/*
 * Shows the user's camera list in a pull-to-refresh list and routes each row's buttons to live
 * view, playback, settings, push subscription, pinning and deletion. reloadData rebuilds two
 * position-aligned lists (LuSettingItem rows and LuCameraModel objects) from LuDataCenter, and the
 * adapter calls back into createHolder and updateHolder to bind them. Button handlers look up the
 * device state in LuDeviceStateCenter and either open an activity, ask for a password, offer to
 * wake a sleeping device, or report the error. Push subscription is an asynchronous chain: device
 * replies and server results arrive in didReceiveNotificationForName, pass through isSupportPush
 * and didReceiveAlarmInfoWithDID, and finish in didSubscrib via the UI handler. The static
 * waitPushStateDID marks the one device whose subscription reply is awaited.
 */
package com.zalnelio.mykj.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.AddDevice.LuResetDeviceActivity;
import com.zalnelio.mykj.Activity.GunBall.LuTwoChannelLiveviewActivity;
import com.zalnelio.mykj.Activity.GunBall.LuTwoChannelPlaybackActivity;
import com.zalnelio.mykj.Activity.Liteos.LuLiteosLiveviewActivity;
import com.zalnelio.mykj.Activity.Liteos.LuLiteosRootSettingActivity;
import com.zalnelio.mykj.Activity.Liteos.LuLiteosSDPlaybackActivity;
import com.zalnelio.mykj.Activity.LuLiveviewActivity;
import com.zalnelio.mykj.Activity.Settings.LuIRCutActivity;
import com.zalnelio.mykj.Activity.Settings.LuRootSettingActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuDevListItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.zalnelio.mykj.View.LuDialog;
import com.zalnelio.mykj.View.LuInputView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's holder factory, the click and long-click listener for every row button,
 * and the LuDataCenter notification listener.
 */
public class LuDeviceListFragment extends LuRootBasicFragment implements LuSettingAdapter.LuSettingAdapterCallback,
        View.OnClickListener, LuDataCenter.LuDataCenterInterface, View.OnLongClickListener {
    /**
     * Taken from TabbarMainActivity's static instance in onCreate rather than from getActivity();
     * used to open the add-device screen and to post work to the UI thread.
     */
    private TabbarMainActivity mAct = null;
    private LuSettingAdapter mDevidListAdapter = null;
    private ListView    mListView = null;

    /**
     * Row descriptors handed to the adapter; index i always describes the same device as
     * mCameraList at index i, because reloadData fills both from the same ordered list.
     */
    private List<LuSettingItem> mDevidDataList = new ArrayList<>();
    /**
     * Cameras in display order, pinned ones first; updateHolder binds row i to the entry at index
     * i.
     */
    private List<LuCameraModel> mCameraList = new ArrayList<>();

    private LinearLayout mEmptyView = null;
    private SmartRefreshLayout mRefreshLayout = null;
    private View mRootView = null;

    private LuCameraModel mEditCamera = null;

    /**
     * Device whose password prompt is open; onLuDialogCommit applies the typed password to this
     * device, so it must be set before the input dialog is shown.
     */
    private LuCameraModel mInvalidPasswordCamera = null;

    /**
     * Dialog type passed to showIpt and compared in onLuDialogCommit to recognise the password
     * prompt.
     */
    private final int LuDialogType_invalidPassword = 1;// 无效的密码输入
    private final int LuDialogType_unbound = 2;      // 未绑定

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LuLog.d(TAG,"onCreate");
        // Taken from a static field, so it is only valid if the tab activity was created before
        // this fragment.
        mAct = TabbarMainActivity.g_TabbarMainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LuLog.d(TAG,"mRootView = "+mRootView);
        // The inflated view is kept and reused, so listeners and the adapter are set up only once
        // even if the view is requested again.
        if (mRootView != null)
            return mRootView;

        LuLog.d(TAG,"onCreateView");
        View view = inflater.inflate(R.layout.fragment_camera_list, container, false);
        mEmptyView = view.findViewById(R.id.empty_layout);
        // The add button lives in the empty-state layout and switches the tab activity to its
        // add-device screen.
        view.findViewById(R.id.add_device_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuLog.d(TAG,"add device...");
                mAct.showAddDeviceFragment(true);
            }
        });

        mListView = view.findViewById(R.id.listview);

        // The adapter does not build rows itself; setInterface(this) makes it call createHolder
        // and updateHolder here.
        mDevidListAdapter = new LuSettingAdapter(m_context);
        mDevidListAdapter.setInterface(this);
        mListView.setAdapter(mDevidListAdapter);

        mRefreshLayout=view.findViewById(R.id.refreshLayout);
        // Only pull-down refresh is used; automatic load-more on reaching the bottom is switched
        // off.
        mRefreshLayout.setEnableAutoLoadMore(false);
        ClassicsHeader refreshHeader = new ClassicsHeader(m_context);
        refreshHeader.setEnableLastTime(false);
        // A zero finish duration lets the header retract at once, since the loading dialog shows
        // progress instead.
        refreshHeader.setFinishDuration(0);
        // The header text colour depends on the current OEM build so it stays readable on that
        // build's background.
        if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
            refreshHeader.setAccentColor(ContextCompat.getColor(m_context, R.color.generalTextColor));
        } else {
            refreshHeader.setAccentColor(ContextCompat.getColor(m_context, R.color.colorWhite));
        }
        mRefreshLayout.setRefreshHeader(refreshHeader);

        // The header's default pull, loading and release texts are replaced with localised app
        // strings.
        refreshHeader.REFRESH_HEADER_PULLING = getString(R.string.lu_refresh_pulldown_to_refresh);
        refreshHeader.REFRESH_HEADER_REFRESHING = getString(R.string.lu_refresh_loading);
        refreshHeader.REFRESH_HEADER_RELEASE = getString(R.string.lu_refresh_release_to_refresh);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The pull header is finished straight away; the loading dialog opened in
                // onPreExecute covers the actual reload.
                mRefreshLayout.finishRefresh();
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mDialog.showLoad(m_context, LuDeviceListFragment.this, 0, 10000000, null);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The device list is fetched from the server only when logged in;
                        // reconnecting is attempted in both cases.
                        if (LuDataCenter.getInstance().isLogined()) {
                            LuDataCenter.getInstance().loadDeviceList();
                        }
                        LuDataCenter.getInstance().autoReconnectDevices(true);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // After the background work, the list is rebuilt only in the logged-in
                        // case, matching the server fetch above.
                        if (LuDataCenter.getInstance().isLogined()) {
                            reloadData();
                        }
                        // The dialog is closed 500 ms after the reload rather than at once, so it
                        // stays visible briefly even when the reload is fast.
                        Handler handler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                mDialog.close();
                                return false;
                            }
                        });
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                }.execute();
            }
        });

        mRootView = view;
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        LuLog.d(TAG,"........onStart.......");
        // Each time the list becomes visible, notifications are switched on again and the device
        // id held by the reset-device screen is cleared.
        LuBasicApplication.g_enableNotification = true;
        LuResetDeviceActivity.g_config_devid = null;
    }

    /**
     * Starts reconnecting devices on a worker thread and shows a loading dialog for a fixed 1500
     * ms; closing the dialog does not wait for the reconnect to finish.
     */
    public void refreshDeviceList() {
        mDialog.showLoad(m_context,this,0,10000000,null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LuDataCenter.getInstance().autoReconnectDevices(false);
            }
        }).start();

        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                mDialog.close();
                return false;
            }
        });
        handler.sendEmptyMessageDelayed(0,1500);
    }

    /**
     * Rebuilds both display lists from LuDataCenter, with pinned cameras first (most recently
     * pinned on top) followed by the rest in LuCameraModel's natural order. Does nothing until
     * both the context and the adapter exist, so calls made before onCreateView are ignored.
     */
    public void reloadData() {
        if (m_context == null || mDevidListAdapter == null)
            return;

        List<LuCameraModel> devarr = (List<LuCameraModel>) LuDataCenter.getInstance().curDeviceArr();
        // The natural order is applied first so unpinned cameras keep it when they are appended
        // after the pinned ones.
        Collections.sort(devarr);
        LuLog.d(TAG, "devlist size = " + devarr.size());
        List<LuCameraModel> ontopcameraList = new ArrayList<>();
        for(LuCameraModel cammodel: devarr) {
            if (cammodel.ontopIndex > 0) {
                ontopcameraList.add(cammodel);
            }
        }
        // Descending ontopIndex, so the latest pin wins: cameras pinned with indexes 1000 and 2000
        // are shown as 2000 then 1000. A pin index is a seconds timestamp, so the subtraction
        // stays within int range.
        Collections.sort(ontopcameraList, new Comparator<LuCameraModel>() {
            @Override
            public int compare(LuCameraModel o1, LuCameraModel o2) {
                return (o2.ontopIndex - o1.ontopIndex);
            }
        });
        // Adds every camera not already pinned, in the sorted order; contains relies on
        // LuCameraModel equality, so each camera ends up in the list once.
        for (LuCameraModel cammodel: devarr) {
            if (!ontopcameraList.contains(cammodel)) {
                ontopcameraList.add(cammodel);
            }
        }

        // With no devices, the empty layout with its add button replaces the refreshable list, so
        // pull-to-refresh is not available in that state.
        mEmptyView.setVisibility(devarr.size() > 0 ? View.GONE : View.VISIBLE);
        mRefreshLayout.setVisibility(devarr.size() > 0 ? View.VISIBLE : View.GONE);

        mCameraList.clear();
        mCameraList.addAll(ontopcameraList);

        // Rows carry only the device id; updateHolder takes the matching camera from mCameraList
        // by position.
        mDevidDataList.clear();
        for(LuCameraModel cammodel: mCameraList) {
            mDevidDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_devlist, cammodel.devId, false));
        }
        mDevidListAdapter.setDataList(mDevidDataList);
    }

    /**
     * Only device-list rows get a holder; any other cell type returns null, and updateHolder then
     * skips it.
     */
    @Override
    public Object createHolder(int position, View convertView) {
        LuSettingItem item = mDevidDataList.get(position);
        if (item.celltype == LuSettingItem.LuSettingItemType_devlist) {
            LuDevListItemViewHolde holde = new LuDevListItemViewHolde(m_context, convertView);
            // Every row button shares this fragment as listener; onClick tells them apart by view
            // id and finds the device from the view's tag.
            holde.settingBtn.setOnClickListener(LuDeviceListFragment.this);
            holde.playBtn.setOnClickListener(LuDeviceListFragment.this);
            holde.sdfilesBtn.setOnClickListener(LuDeviceListFragment.this);
            holde.playbackBtn.setOnClickListener(LuDeviceListFragment.this);
            holde.subscribBtn.setOnClickListener(LuDeviceListFragment.this);
            // A long press on the play button opens the pin and delete menu.
            holde.playBtn.setOnLongClickListener(LuDeviceListFragment.this);
            return holde;
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if (holder == null)
            return;

        LuSettingItem item = mDevidDataList.get(position);
        if (item == null)
            return;

        if (item.celltype == LuSettingItem.LuSettingItemType_devlist) {
            LuDevListItemViewHolde holde = (LuDevListItemViewHolde)holder;
            // Relies on mCameraList being aligned with mDevidDataList, which reloadData guarantees
            // by filling both together.
            holde.updateModel(m_context, mCameraList.get(position));
        }
    }

    /**
     * Message codes that didReceiveNotificationForName posts to mUIHandler so subscription results
     * are handled on the UI thread; the pairs differ in operation (subscribe or unsubscribe) and
     * outcome.
     */
    final static int g_subscrib_ok_msg = 110;
    final static int g_unsubscrib_ok_msg = 111;
    final static int g_subscrib_fail_msg = 112;
    final static int g_unsubscrib_fail_msg = 113;

    @Override
    public void handleMessage(android.os.Message msg) {
        if (msg.what == g_subscrib_ok_msg) {
            didSubscrib(true, true, (String) msg.obj);
        } else if (msg.what == g_unsubscrib_ok_msg) {
            didSubscrib(false, true, (String)msg.obj);
        } else if (msg.what == g_subscrib_fail_msg) {
            didSubscrib(true, false, (String)msg.obj);
        } else if (msg.what == g_unsubscrib_fail_msg) {
            didSubscrib(false, false, (String)msg.obj);
        }
    }

    @Override
    public void onLuDialogCommit(int type) {
        if (type == LuDialogType_invalidPassword) {
            // The prompt has a single input field, so entry 0 is the password; surrounding spaces
            // are trimmed.
            String cpassword = mDialog.getIptStrs().get(0).trim();
            if (LuDataCenter.getInstance().isLogined()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mDialog.showLoad(m_context, null,0, -1, null);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        LuDataCenter.getInstance().updateCameraInfo(null, cpassword, null, null, mInvalidPasswordCamera.devId);
                        LuDataCenter.getInstance().reconnectDevice(mInvalidPasswordCamera.devId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        mDialog.close();
                    }
                }.execute();
            } else {
                mDialog.close();
                LuDataCenter.getInstance().updateCameraInfo(null, cpassword, null, null, mInvalidPasswordCamera.devId);
                LuDataCenter.getInstance().reconnectDevice(mInvalidPasswordCamera.devId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons without a device id tag, or with an id that no longer maps to a camera, are
        // ignored.
        String devid = (String) v.getTag();
        if (devid == null)
            return;

        LuCameraModel cameraModel = LuDataCenter.getInstance().camModelForDevID(devid);
        if (cameraModel == null)
            return;

        switch (v.getId()) {
            case R.id.play_btn:
                playBtnAction(cameraModel);
                break;
            case R.id.sdfile_button:
                sdfileBtnAction(cameraModel);
                break;
            case R.id.playback_button:
                playbackBtnAction(cameraModel);
                break;
            case R.id.subscrib_button:
                // The button's selected state is inverted: a selected subscribe button asks to
                // unsubscribe, an unselected one to subscribe.
                subscribBtnAction(cameraModel, !v.isSelected());
                break;
            case R.id.setting_button:
                settingBtnAction(cameraModel);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        String devid = (String) v.getTag();
        if (devid == null)
            return false;

        LuCameraModel cameraModel = LuDataCenter.getInstance().camModelForDevID(devid);
        if (cameraModel == null)
            return false;

        if (v.getId() == R.id.play_btn) {
            LuLog.i(TAG, "on long pressed...");
            menuBtnAction(cameraModel);
        }

        return true;
    }

    /**
     * Shows a two-entry menu: pin or unpin (depending on whether the camera is pinned now) and
     * delete. The choice is matched by its title text rather than by index because the first entry
     * changes.
     */
    private void menuBtnAction(final LuCameraModel camModel) {
        final String delAction = m_context.getString(R.string.global_delete);
        final String topAction = m_context.getString(R.string.device_top);
        final String cancelTopAction = m_context.getString(R.string.device_top_cancel);
        final List<String> describArr = new ArrayList<>();
        if (camModel.ontopIndex > 0) {
            describArr.add(cancelTopAction);
        } else {
            describArr.add(topAction);
        }
        describArr.add(delAction);
        LuChoiseItemDialog choiseDialog = new LuChoiseItemDialog.Builder(m_context, camModel.camAlias, describArr).create();
        choiseDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
            @Override
            public void didSelectItem(int type, int index) {
                String title = describArr.get(index);
                if (title.equals(delAction)) {
                    removeDeviceAlert(camModel);
                } else if (title.equals(topAction)) {
                    // Pinning stores the current time in seconds as the index, so later pins sort
                    // above earlier ones in reloadData.
                    int ontopindex = (int) (System.currentTimeMillis() / 1000);
                    camModel.setOntopIndex(m_context, ontopindex);
                    // The new index is saved locally first and sent to LuDataCenter on a worker
                    // thread; the list is redrawn at once without waiting for that call.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LuDataCenter.getInstance().updateAttribute("ontopindex", camModel.ontopIndex, camModel);
                        }
                    }).start();
                    reloadData();
                } else if (title.equals(cancelTopAction)){
                    // An index of 0 removes the pin, because reloadData treats only values above 0
                    // as pinned.
                    int ontopindex = 0;
                    camModel.setOntopIndex(m_context, ontopindex);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LuDataCenter.getInstance().updateAttribute("ontopindex", camModel.ontopIndex, camModel);
                        }
                    }).start();
                    reloadData();
                }
            }
        });
        choiseDialog.show();
    }

    /**
     * Opens the settings screen that fits the device family. Both Liteos families require the
     * Liteos online check; other devices branch on their connection state.
     */
    private void settingBtnAction(LuCameraModel camModel) {
        if (camModel.isLiteosDevice()) {
            if (!LuDeviceStateCenter.getInstance().liteosStateForDevid(camModel.devId)) {
                showMessage(m_context, R.string.global_not_online);
                return;
            }
            Bundle info = new Bundle();
            info.putString("devid", camModel.devId);
            LuUtils.gotoActivity(m_context, LuLiteosRootSettingActivity.class, info);
        } else if (camModel.isLiteosV2Device()) {
            if (!LuDeviceStateCenter.getInstance().liteosStateForDevid(camModel.devId)) {
                showMessage(m_context, R.string.global_not_online);
                return;
            }
            Bundle info = new Bundle();
            info.putString("devid", camModel.devId);
            // Liteos V2 devices share the regular settings screen but always open in online mode,
            // since they have passed the online check.
            info.putBoolean("isOffline", false);
            LuUtils.gotoActivity(m_context, LuRootSettingActivity.class, info);
        } else {
            // In states 3 and 4 settings open directly; with a wrong password (state 4) they open
            // in offline mode.
            int devState = LuDeviceStateCenter.getInstance().stateForDevID(camModel.devId);
            // 3: 在线, 4: 密码错误
            if (devState == 4 || devState == 3) {
                // 当设备离线不能启动liveview, 故而还是去离线模式取配置
                if (camModel.supportSleepControl() && camModel.sleepColtrolModel.isSleeping()) {
                    showDeviceSleeping(camModel);
                } else {
                    Bundle info = new Bundle();
                    info.putString("devid", camModel.devId);
                    info.putBoolean("isOffline", devState == 4);
                    LuUtils.gotoActivity(m_context, LuRootSettingActivity.class, info);
                }
            } else if (devState == 6) {
                // State 6 only shows the state center's error text, without opening settings.
                showMessage(m_context, LuDeviceStateCenter.getInstance().errorForDevid(camModel.devId));
            } else {
                // Any other state still opens settings in offline mode; in state 2 a reconnect is
                // also started so the device may come online meanwhile.
                Bundle info = new Bundle();
                info.putString("devid", camModel.devId);
                info.putBoolean("isOffline", true);
                LuUtils.gotoActivity(m_context, LuRootSettingActivity.class, info);
                // 2: 离线
                if (devState == 2) {
                    LuDataCenter.getInstance().reconnectDevice(camModel.devId);
                }
            }
        }
    }

    /**
     * Opens LuIRCutActivity for an online, awake device; it has no Liteos branch, so every device
     * goes through the numeric state check. State 4 opens the password prompt, and other states
     * show the error text and reconnect in state 2.
     */
    private void sdfileBtnAction(LuCameraModel camModel) {
        int state = LuDeviceStateCenter.getInstance().stateForDevID(camModel.devId);
        if (state == 3) {
            if (camModel.supportSleepControl() && camModel.sleepColtrolModel.isSleeping()) {
                showDeviceSleeping(camModel);
            } else {
                Bundle info = new Bundle();
                info.putString("devid", camModel.devId);
                LuUtils.gotoActivity(m_context, LuIRCutActivity.class, info);
            }
        } else if (state == 4) {
            List<LuDialog.IptInFo> infos = new ArrayList<>();
            infos.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, getString(R.string.global_invalid_pwd), ""));
            mInvalidPasswordCamera = camModel;
            // The prompt's commit goes to onLuDialogCommit, which uses mInvalidPasswordCamera set
            // just before.
            mDialog.showIpt(m_context, this, LuDialogType_invalidPassword, camModel.camAlias, false, infos);
        } else {
            showMessage(m_context, LuDeviceStateCenter.getInstance().errorForDevid(camModel.devId));
            if (state == 2) {
                LuDataCenter.getInstance().reconnectDevice(camModel.devId);
            }
        }
    }

    /**
     * Opens recorded playback. Liteos devices use their own SD playback screen; Liteos V2 devices
     * and online, awake standard devices open the two-channel playback screen or the live view
     * screen in playback mode.
     */
    private void playbackBtnAction(LuCameraModel camModel) {
        if (camModel.isLiteosDevice()) {
            if (!LuDeviceStateCenter.getInstance().liteosStateForDevid(camModel.devId)) {
                showMessage(m_context, R.string.global_not_online);
                return;
            }
            Bundle info = new Bundle();
            info.putString("devid", camModel.devId);
            LuUtils.gotoActivity(m_context, LuLiteosSDPlaybackActivity.class, info);
            return;
        }

        if (camModel.isLiteosV2Device()) {
            if (!LuDeviceStateCenter.getInstance().liteosStateForDevid(camModel.devId)) {
                showMessage(m_context, R.string.global_not_online);
                return;
            }
            Bundle info = new Bundle();
            info.putString("devid", camModel.devId);
            if (camModel.isGunBallDevice()) {
                LuUtils.gotoActivity(m_context, LuTwoChannelPlaybackActivity.class, info);
            } else {
                // isLiveView=false makes the shared live view activity open in playback mode.
                info.putBoolean("isLiveView", false);
                LuUtils.gotoActivity(m_context, LuLiveviewActivity.class, info);
            }
            return;
        }

        int state = LuDeviceStateCenter.getInstance().stateForDevID(camModel.devId);
        if (state == 3) {
            if (camModel.supportSleepControl() && camModel.sleepColtrolModel.isSleeping()) {
                showDeviceSleeping(camModel);
            } else {
                Bundle info = new Bundle();
                info.putString("devid", camModel.devId);
                if (camModel.isGunBallDevice()) {
                    LuUtils.gotoActivity(m_context, LuTwoChannelPlaybackActivity.class, info);
                } else {
                    info.putBoolean("isLiveView", false);
                    LuUtils.gotoActivity(m_context, LuLiveviewActivity.class, info);
                }
            }
        } else if (state == 4) {
            List<LuDialog.IptInFo> infos = new ArrayList<>();
            infos.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, getString(R.string.global_invalid_pwd), ""));
            mInvalidPasswordCamera = camModel;
            mDialog.showIpt(m_context, this, LuDialogType_invalidPassword, camModel.camAlias, false, infos);
        } else {
            showMessage(m_context, LuDeviceStateCenter.getInstance().errorForDevid(camModel.devId));
            if (state == 2) {
                LuDataCenter.getInstance().reconnectDevice(camModel.devId);
            }
        }
    }

    /**
     * Asks before waking a sleeping device; on confirm it registers for LuDataCenter notifications
     * and sends the sleep-control PUT. The reply arrives as a ResponseStatus notification, which
     * closes the loading dialog opened here.
     */
    void showDeviceSleeping(final LuCameraModel camModel) {
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                getString(R.string.wakeup_device_tip), getString(R.string.global_cancel),
                getString(R.string.wakeup_device_confirm),new LuUtils.LuConfirmDialogInterface() {

                    @Override
                    public void didClickedOK() {
                        // 唤醒 device
                        LuDataCenter.getInstance().setInterface(LuDeviceListFragment.this);
                        mDialog.showLoad(m_context, null, 0, -1, null);
                        // The request line and the blank line that ends the header part come
                        // before the body, so sleepControlParam(false) is sent as the request
                        // body.
                        String putCmdstr = "PUT /System/DeviceSleepControl\r\n\r\n";
                        putCmdstr += camModel.sleepColtrolModel.sleepControlParam(false);
                        DevicesManage.getInstance().cmd902(camModel.devId, putCmdstr, "");
                    }

                    @Override
                    public void didClickedCancel() {
                        // 无操作
                    }
                });
    }

    /**
     * Starts a subscribe or unsubscribe for push alerts. The fragment is registered as the
     * LuDataCenter listener first, because the outcome arrives later as notifications.
     * waitPushStateDID is set to the device so that only that device's success replies are acted
     * on.
     */
    private void subscribBtnAction(final LuCameraModel camModel, boolean isSubscrib) {
        Log.i(TAG, "will subscrib(" + isSubscrib + ") device " + camModel.devId);
        LuDataCenter.getInstance().setInterface(LuDeviceListFragment.this);
        if (isSubscrib) {
            if (camModel.isLiteosDevice()) {
                // Liteos devices need a push subscription key; without one the request is refused
                // locally.
                if (camModel.pushSubkey != null) {
                    mDialog.showLoad(m_context, null, 0, -1, null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The extra info for this device is fetched before subscribing, on the
                            // same worker thread.
                            LuDataCenter.getInstance().getShangYunSPSInfoForDevid(camModel.devId);
                            waitPushStateDID = camModel.devId;
                            boolean isSuccess = LuDataCenter.getInstance().subscribForDID(camModel.devId, camModel.pushSubkey);
                            // Only an immediate failure is handled here: the pending id is cleared
                            // and the error is shown on the UI thread. A success waits for the
                            // SubscribResultOK notification.
                            if (!isSuccess) {
                                waitPushStateDID = null;
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDialog.close();
                                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip),
                                                getString(R.string.device_subscrib_sub_failed), null);
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    showMessage(m_context, R.string.liteos_subkey_null);
                }
            } else if (camModel.isLiteosV2Device()) {
                // Liteos V2 devices must pass the Liteos online check and have a key, but skip the
                // info fetch done for the first Liteos family.
                if (LuDeviceStateCenter.getInstance().liteosStateForDevid(camModel.devId)) {
                    if (camModel.pushSubkey != null) {
                        mDialog.showLoad(m_context, null, 0, -1, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                waitPushStateDID = camModel.devId;
                                boolean isSuccess = LuDataCenter.getInstance().subscribForDID(camModel.devId, camModel.pushSubkey);
                                if (!isSuccess) {
                                    waitPushStateDID = null;
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDialog.close();
                                            LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip),
                                                    getString(R.string.device_subscrib_sub_failed), null);
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        showMessage(m_context, R.string.liteos_subkey_null);
                    }
                } else {
                    showMessage(m_context, R.string.global_not_online);
                }
            } else {
                int devState = LuDeviceStateCenter.getInstance().stateForDevID(camModel.devId);
                if (devState == 3) {
                    if (camModel.supportSleepControl() && camModel.sleepColtrolModel.isSleeping()) {
                        showDeviceSleeping(camModel);
                    } else {
                        // Standard devices first query the device's P2P settings; the P2PList
                        // notification that answers it continues the chain in isSupportPush.
                        waitPushStateDID = camModel.devId;
                        mDialog.showLoad(m_context, null, 0, -1, null);
                        DevicesManage.getInstance().cmd902(camModel.devId,
                                "GET /Network/P2PV2", "");
                    }
                } else if (devState == 4) {
                    List<LuDialog.IptInFo> infos = new ArrayList<>();
                    infos.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, getString(R.string.global_invalid_pwd), ""));
                    mInvalidPasswordCamera = camModel;
                    mDialog.showIpt(m_context, this, LuDialogType_invalidPassword, camModel.camAlias, false, infos);
                } else {
                    showMessage(m_context, LuDeviceStateCenter.getInstance().errorForDevid(camModel.devId));
                    if (devState == 2) {
                        LuDataCenter.getInstance().reconnectDevice(camModel.devId);
                    }
                }
            }
        } else {
            // Unsubscribing has no state or key checks; the result comes back as an
            // UnSubscribResultOK or UnSubscribResultFail notification.
            waitPushStateDID = camModel.devId;
            mDialog.showLoad(m_context, null, 0, -1, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LuDataCenter.getInstance().unsubscribForDID(camModel.devId);
                }
            }).start();
        }
    }

    /**
     * Opens live view using the same device-family and state rules as playback, choosing the
     * two-channel live view for gun-ball devices and the regular live view otherwise.
     */
    private void playBtnAction(LuCameraModel camModel) {
        LuLog.d(TAG, "will play camera "+camModel.devId);
        if (camModel.isLiteosDevice()) {
            if (!LuDeviceStateCenter.getInstance().liteosStateForDevid(camModel.devId)) {
                showMessage(m_context, R.string.global_not_online);
                return;
            }
            Bundle info = new Bundle();
            info.putString("devid", camModel.devId);
            LuUtils.gotoActivity(m_context, LuLiteosLiveviewActivity.class, info);
        } else if (camModel.isLiteosV2Device()){
            if (!LuDeviceStateCenter.getInstance().liteosStateForDevid(camModel.devId)) {
                showMessage(m_context, R.string.global_not_online);
                return;
            }
            Bundle info = new Bundle();
            info.putString("devid", camModel.devId);
            if (camModel.isGunBallDevice()) {
                LuUtils.gotoActivity(m_context, LuTwoChannelLiveviewActivity.class, info);
            } else {
                LuUtils.gotoActivity(m_context, LuLiveviewActivity.class, info);
            }
        } else {
            int state = LuDeviceStateCenter.getInstance().stateForDevID(camModel.devId);
            if (state == 3) {
                if (camModel.supportSleepControl() && camModel.sleepColtrolModel.isSleeping()) {
                    showDeviceSleeping(camModel);
                } else {
                    Bundle info = new Bundle();
                    info.putString("devid", camModel.devId);
                    if (camModel.isGunBallDevice()) {
                        LuUtils.gotoActivity(m_context, LuTwoChannelLiveviewActivity.class, info);
                    } else {
                        LuUtils.gotoActivity(m_context, LuLiveviewActivity.class, info);
                    }
                }
            } else if (state == 4) {
                List<LuDialog.IptInFo> infos = new ArrayList<>();
                infos.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, getString(R.string.global_invalid_pwd), ""));
                mInvalidPasswordCamera = camModel;
                mDialog.showIpt(m_context, this, LuDialogType_invalidPassword, camModel.camAlias, false, infos);
            } else {
                showMessage(m_context, LuDeviceStateCenter.getInstance().errorForDevid(camModel.devId));
                if (state == 2) {
                    LuDataCenter.getInstance().reconnectDevice(camModel.devId);
                }
            }
        }
    }

    // 当前设备是否支持 NVRAppPush, 如果支持， 继续下一步获取 AlarmInfo
    public void isSupportPush(boolean isSupport, final String devid) {
        // Ignored unless this device is the one awaiting a subscription, so replies from other
        // devices do not start a subscribe.
        if (waitPushStateDID != null && waitPushStateDID.equals(devid)) {
            if (isSupport) {
                LuCameraModel camModel = LuDataCenter.getInstance().camModelForDevID(devid);
                // Liteos V2 devices need no alarm settings read, so subscribing starts at once.
                if (camModel.isLiteosV2Device()) {
                    didReceiveAlarmInfoWithDID(devid);
                } else {
                    // 继续读取 人形检测
                    if (camModel.supportPeopleDetect()) {
                        // These optional reads run only for features the model reports, so their
                        // settings are requested along with the motion settings.
                        DevicesManage.getInstance().cmd902(devid, "GET /Pictures/1/PeopleDetect", "");
                    }
                    // 续读取 体温检测
                    if (camModel.supportFaceTemperatureDetect()) {
                        DevicesManage.getInstance().cmd902(devid, "GET /FaceTemperatureDetect/1/FaceTemperatureDetectConfig", "");
                        DevicesManage.getInstance().cmd902(devid, "GET /FaceTemperatureDetect/1/FaceTemperatureAbnormalAlarmConfig", "");
                    }
                    // 继续读取 人脸识别
                    if (camModel.supportFaceReco()) {
                        DevicesManage.getInstance().cmd902(devid, "GET /FaceReco/1/RecoRuleList", "");
                    }

                    // 继续读取 移动侦测
                    DevicesManage.getInstance().cmd902(devid, "GET /Pictures/1/Motion", "");
                }
            } else {
                mDialog.close();
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LuCameraModel camModel = LuDataCenter.getInstance().camModelForDevID(devid);
                        // Builds "alias(devid) message" with English locale formatting, for
                        // example "Door(ABC123) " followed by the not-supported text.
                        String alertmsg = String.format(Locale.ENGLISH,"%s(%s) %s", camModel.camAlias, camModel.devId, getString(R.string.device_subscrib_not_support));
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip),
                                alertmsg, null);
                    }
                });
            }
        }
    }

    /**
     * Shows the final subscribe or unsubscribe result and updates the camera's subscribed flag.
     * Successes for a device other than the pending one are dropped, but failures are always
     * shown. The pending id is cleared before the result is handled.
     */
    public void didSubscrib(boolean isSubscrib, boolean isSuccess, String devid) {
        if (isSuccess && (waitPushStateDID == null || !waitPushStateDID.equals(devid))) {
            return;
        }

        waitPushStateDID = null;
        LuCameraModel model = LuDataCenter.getInstance().camModelForDevID(devid);
        if (isSubscrib) {
            mDialog.close();
            if (isSuccess) {
                model.setSubscribed(m_context, true);
                // Redraws the rows so the subscribe button reflects the new flag.
                mDevidListAdapter.notifyDataSetChanged();
                boolean isArming = false;
                if (!model.isLiteosDevice() && !model.isLiteosV2Device()) {
                    // For standard devices the tip says whether alerts will actually be pushed:
                    // motion alarm with push enabled, or people detection with push enabled. If
                    // neither is on, the user is told that arming is off.
                    isArming = model.alarmModel.enable() && model.alarmModel.enablePush();
                    boolean isPeopleArming = model.supportPeopleDetect() && model.peopleDetectModel.enable() && model.peopleDetectModel.enablePush();
                    if (!isArming && !isPeopleArming) {
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip),
                                getString(R.string.device_subscrib_ok_noarming), null);
                    } else {
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip),
                                getString(R.string.device_subscrib_ok_arming), null);
                    }
                } else {
                    LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip),
                            getString(R.string.device_subscrib_ok_arming), null);
                }
            } else {
                // For Liteos devices a missing or empty key is reported as its own failure instead
                // of the generic one.
                if ((model.isLiteosDevice() || model.isLiteosV2Device()) && (model.pushSubkey == null || model.pushSubkey.length() == 0)) {
                    LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip),
                            getString(R.string.liteos_subkey_null), null);
                } else {
                    LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip),
                            getString(R.string.device_subscrib_sub_failed), null);
                }
            }
        } else {
            mDialog.close();
            if (isSuccess) {
                model.setSubscribed(m_context, false);
                mDevidListAdapter.notifyDataSetChanged();
                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip),
                        getString(R.string.device_subscrib_unsub_ok), null);
            } else {
                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip),
                        getString(R.string.device_subscrib_unsub_failed), null);
            }
        }
    }

    // 收到报警配置后, 向服务器订阅推送
    void didReceiveAlarmInfoWithDID(final String devid) {
        // Subscribes to the server only while this device is still pending. The network call runs
        // on a worker thread, and success waits for the result notification.
        if (waitPushStateDID != null && waitPushStateDID.equals(devid)) {
            final LuCameraModel camModel = LuDataCenter.getInstance().camModelForDevID(devid);
            // 前往订阅
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isSuccess = LuDataCenter.getInstance().subscribForDID(devid, camModel.pushSubkey);
                    if (!isSuccess) {
                        waitPushStateDID = null;
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip),
                                        getString(R.string.device_subscrib_sub_failed), null);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void didReceiveNotificationForName(String name, String devid, JSONObject obj) {
        LuLog.d(TAG, "name = " + name + " capacity " + obj);
        if (name.equals("P2PList")) {
            // 收到 P2Plist 意味着已经取设备是否支持NVRAppPush字段
            LuCameraModel camModel = LuDataCenter.getInstance().camModelForDevID(devid);
            // The P2P reply has filled the model's supportPush flag, which decides whether the
            // subscribe chain continues.
            isSupportPush(camModel.supportPush, devid);
        } else if (name.equals("Motion")) {
            didReceiveAlarmInfoWithDID(devid);
        } else if (name.equals("SubscribResultOK")) {
            Message msg = new Message();
            msg.what = g_subscrib_ok_msg;
            msg.obj = devid;
            mUIHandler.sendMessage(msg);
        } else if (name.equals("UnSubscribResultOK") || name.equals("UnSubscribResultFail")) {
            // Each unsubscribe outcome posts its own code, so didSubscrib takes the matching
            // branch.
            Message msg = new Message();
            msg.what = name.equals("UnSubscribResultOK") ? g_unsubscrib_ok_msg : g_unsubscrib_fail_msg;
            msg.obj = devid;
            mUIHandler.sendMessage(msg);
        } else if (name.equals("SubscribResultFail")) {
            Message msg = new Message();
            msg.what = g_subscrib_fail_msg;
            msg.obj = devid;
            mUIHandler.sendMessage(msg);
        }else if (name.equals("ResponseStatus")) {
            try {
                JSONObject capacity = obj.getJSONObject("capacity");
                String url = capacity.getString("requestURL");
                String requestCode = capacity.getString("statusCode");
                // Of all response statuses, only the sleep-control request is handled; statusCode
                // "0" means the wake command succeeded.
                if (url.endsWith("System/DeviceSleepControl")) {
                    if (requestCode.equals("0")) {
                        // 设置设备睡眠参数
                        LuCameraModel camModel = LuDataCenter.getInstance().camModelForDevID(devid);
                        // The device is marked awake locally at once; after a one-second pause on
                        // a worker thread, its sleep info is read again so the model follows the
                        // device.
                        camModel.sleepColtrolModel.setIsSleeping(false);
                        LuDeviceStateCenter.getInstance().updateSleepState(devid);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                DevicesManage.getInstance().cmd902(devid, "GET /System/DeviceSleepInfo", "");
                            }
                        }).start();
                        mDialog.close();
                    } else {
                        mDialog.close();
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirms and deletes a device. When logged in, it deletes it on the server using the id from
     * the camera's serverInfo, off the UI thread. Otherwise it removes the device locally at once.
     * The list is rebuilt only after a successful delete.
     */
    void removeDeviceAlert(final LuCameraModel camModel) {
        String alertmsg = String.format(Locale.ENGLISH,"%s %s(%s)？",getString(R.string.lu_setting_delete_device_tip),
                camModel.camAlias, camModel.devId);
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                alertmsg, new LuUtils.LuConfirmDialogInterface() {

                    @Override
                    public void didClickedOK() {
                        if (LuDataCenter.getInstance().isLogined()) {
                            new AsyncTask<Void, Void, Integer>() {

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    mDialog.showLoad(m_context, null, 0,-1, null);
                                }

                                @Override
                                protected Integer doInBackground(Void... params) {
                                    try {
                                        // A serverInfo without an id yields -1, which
                                        // onPostExecute reports as a failed operation.
                                        return LuDataCenter.getInstance().deleteDeviceFromServer(camModel.serverInfo.getString("id"), camModel.devId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return -1;
                                    }
                                }

                                @Override
                                protected void onPostExecute(Integer result) {
                                    super.onPostExecute(result);
                                    mDialog.close();
                                    // Only a result of 200 counts as success; any other code
                                    // leaves the list unchanged.
                                    if (result == 200) {
                                        reloadData();
                                        showMessage(m_context, R.string.lu_setting_delete_device_ok);
                                    } else {
                                        showMessage(m_context, R.string.global_operation_failed);
                                    }
                                }
                            }.execute();
                        } else {
                            LuDataCenter.getInstance().deleteDeviceFromLocal(camModel.devId);
                            reloadData();
                            showMessage(m_context, R.string.lu_setting_delete_device_ok);
                        }

                    }

                    @Override
                    public void didClickedCancel() {
                        // 无操作
                    }
                });
    }

    /**
     * Static, so it is shared by every instance and written from worker threads as well as the UI
     * thread; null means no subscription reply is awaited.
     */
    static public String waitPushStateDID = null;
}
