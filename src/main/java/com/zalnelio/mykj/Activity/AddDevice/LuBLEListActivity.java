/*
 * Scans for Bluetooth LE devices whose name contains "ZWBLE", lists them, and hands the chosen one
 * on to Wi-Fi setup. onResume checks, in order, the Bluetooth connect/scan permissions (Android 12
 * and up), the location permissions, and whether Bluetooth is on, and starts a scan through the
 * shared LuBluetoothLeManager only when all pass. Scan callbacks fill mBLEDEviceList and
 * mBLEDeviceMap and call reloadData, which rebuilds the rows and, through setState, keeps the
 * loading dialog, offers a retry, or closes the dialog. confirmBtnAction stores the selection in
 * the manager and the device ID in LuResetDeviceActivity.g_config_devid, then opens
 * LuInputWiFiInfoActivity for a result.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuBLEDeviceItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuBluetoothLeManager;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.Pet_BLEOpenGuideDialog;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.PermissionUtils;

public class LuBLEListActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {
    /**
     * States that reloadData passes to setState.
     */
    static final int Pet_BLEDialogState_seaching = 0;         //搜索设备中
    static final int Pet_BLEDialogState_failed = 1;           //未搜索到设备
    static final int Pet_BLEDialogState_succeed = 2;          //已搜索到设备

    ListView listview;
    private LuSettingAdapter mListAdapter;
    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static final int REQUEST_PERMISSIONS = 111;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.config_type_ble_title));

        // Assumes the base class built the action bar as a LuActionBar.
        LuActionBar lu_bar = (LuActionBar) mActionBar;
        lu_bar.setNormalRightBtnText(getString(R.string.global_refresh));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        // The manager is initialised before any scan can start, and its curDevice is cleared so an
        // earlier selection is not carried into this run.
        mBLEManager.init(getApplicationContext());
        setupSubviews();
        mBLEManager.curDevice = null;
    }

    @Override
    protected int getContentView() {

        return R.layout.activity_ble_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LuLog.d(TAG, "permission BLUETOOTH: " + LuUtils.lacksPermission(m_context, Manifest.permission.BLUETOOTH));
        LuLog.d(TAG, "permission BLUETOOTH_ADMIN: " + LuUtils.lacksPermission(m_context, Manifest.permission.BLUETOOTH_ADMIN));
        LuLog.d(TAG, "permission BLUETOOTH_CONNECT: " + LuUtils.lacksPermission(m_context, "android.permission.BLUETOOTH_CONNECT"));
        LuLog.d(TAG, "permission BLUETOOTH_SCAN: " + LuUtils.lacksPermission(m_context, "android.permission.BLUETOOTH_SCAN"));
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from Android 12 (S),
        // so older versions skip this check. On success nothing is started here: the scan begins
        // on a later onResume once every check passes, and refusal leaves the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                (LuUtils.lacksPermission(m_context, "android.permission.BLUETOOTH_CONNECT") ||
                        LuUtils.lacksPermission(m_context, "android.permission.BLUETOOTH_SCAN"))) {
            showNeedBLEPermission(new LuPermissionResultCallback() {
                @Override
                public void onPermissionSucceed() {

                }

                @Override
                public void onPermissionReject() {
                    willReturnBack();
                }
            });
            return;
        }

        // Location permissions are checked on every version, after the Bluetooth ones.
        if (LuUtils.lacksPermission(m_context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                LuUtils.lacksPermission(m_context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            showNeedLocationPermission(new LuPermissionResultCallback() {
                @Override
                public void onPermissionSucceed() {

                }

                @Override
                public void onPermissionReject() {
                    willReturnBack();
                }
            });
            return;
        }
        // If Bluetooth is off, a guide dialog is shown. Cancel closes the screen, and OK asks the
        // manager to turn Bluetooth on and scans once the state callback reports it on.
        if (!mBLEManager.isOpenBle()) {
            Pet_BLEOpenGuideDialog.Builder bleOpenGuiderDialog = new Pet_BLEOpenGuideDialog.Builder(m_context, new LuUtils.LuConfirmDialogInterface() {
                @Override
                public void didClickedCancel() {
                    finish();
                }

                @Override
                public void didClickedOK() {
                    mBLEManager.openBle(new BluetoothStateListener() {
                        @Override
                        public void onBluetoothStateChanged(boolean openOrClosed) {
                            if (openOrClosed) {
                                scanBLEDevice();
                            }
                        }
                    });
                }
            });
            bleOpenGuiderDialog.create().show();
            return;
        }
        scanBLEDevice();
    }

    /**
     * Set by the scan callbacks and cleared by stopScanBLEDevice. It blocks a second scan and
     * tells reloadData whether an empty list means "still searching" or "nothing found".
     */
    private boolean isScanning = false;
    /**
     * Found devices in arrival order. Row index equals list index, because reloadData adds exactly
     * one row per entry with no header.
     */
    private ArrayList<SearchResult> mBLEDEviceList = new ArrayList<>();
    /**
     * Keyed by device address, so a device reported many times during one scan is added to the
     * list only once.
     */
    private Map<String, SearchResult> mBLEDeviceMap = new HashMap<>();
    private LuBluetoothLeManager mBLEManager = LuBluetoothLeManager.shareInstance();
    SearchResult mCurDevice = null; //当前选中要连接的设备，没选中时为null

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the shared manager this screen is gone.
        mBLEManager.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // Stops any running scan before the base class handles leaving the screen.
        stopScanBLEDevice();
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        listview = findViewById(R.id.listview);
        listview.setAdapter(mListAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Selects by list index and redraws, so updateHolder moves the check mark.
                mCurDevice = mBLEDEviceList.get(index);
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();

    /**
     * Pushes an empty list to the adapter first, then picks one of three outcomes: still scanning
     * with no devices, done with no devices, or at least one device. When nothing is selected, the
     * first device is selected by default.
     */
    void reloadData() {
        mDataList.clear();
        mListAdapter.setDataList(mDataList);
        if (mBLEDEviceList.size() > 0 && mCurDevice == null) {
            mCurDevice = mBLEDEviceList.get(0);
        }
        if (isScanning && mBLEDEviceList.size() == 0) {
            mCurDevice = null;
            setState(Pet_BLEDialogState_seaching);
        } else if (!isScanning && mBLEDEviceList.size() == 0) {
            mCurDevice = null;
            setState(Pet_BLEDialogState_failed);
        } else {
            // The row title is the text after the first "_" in the device name. For example,
            // "ZWBLE_X1" gives "X1".
            for (int i = 0; i < mBLEDEviceList.size(); i++) {
                // 30: 蓝牙设备行
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_ble_device, mBLEDEviceList.get(i).getName().split("_")[1], false));
            }
            mListAdapter.setDataList(mDataList);
            setState(Pet_BLEDialogState_succeed);
        }
    }

    /**
     * Searching leaves the loading dialog from scanBLEDevice open. Failed closes it and asks
     * whether to leave or scan again. Succeeded closes it and falls through to default.
     */
    void setState(int state) {
        switch (state) {
            case Pet_BLEDialogState_seaching:
                break;
            case Pet_BLEDialogState_failed: {
                mDialog.close();
                LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                        getString(R.string.add_device_ble_no_device), getString(R.string.global_cancel), getString(R.string.liveview_waking_try_again),
                        new LuUtils.LuConfirmDialogInterface() {
                            @Override
                            public void didClickedCancel() {
                                willReturnBack();
                            }

                            @Override
                            public void didClickedOK() {
                                scanBLEDevice();
                            }
                        });
                break;
            }
            case Pet_BLEDialogState_succeed: {
                mDialog.close();
            }
            default:
                break;
        }
    }

    public void scanBLEDevice() {
        // Only one scan runs at a time; repeated calls from a retry, a refresh or onResume return
        // here while isScanning is set.
        if (isScanning) {
            return;
        }
        LuLog.d(TAG, "scanBLEDevice");
        // The loading dialog stays up until setState reports failure or success.
        mDialog.showLoad(m_context, null, 0, -1, getString(R.string.config_type_ble_searching));
        mBLEManager.searchBle(new SearchResponse() {
            @Override
            public void onSearchStarted() {
                LuLog.d(TAG, "onSearchStarted");
                // Each scan starts from an empty list and map. The reload then sees isScanning
                // with no devices and stays in the searching state.
                isScanning = true;
                mBLEDEviceList.clear();
                mBLEDeviceMap.clear();
                reloadData();
            }

            @Override
            public void onDeviceFounded(SearchResult searchResult) {
                LuLog.d(TAG, "onDeviceFounded");
                if (searchResult == null) {
                    return;
                }
                // Adds a device only if its address is new and its name contains "ZWBLE";
                // everything else is ignored.
                if (!mBLEDeviceMap.containsKey(searchResult.getAddress()) && searchResult.getName().contains("ZWBLE")) {
                    LuLog.v(TAG, "find device: name = " + searchResult.getName() + " address = " + searchResult.getAddress());
                    mBLEDeviceMap.put(searchResult.getAddress(), searchResult);
                    mBLEDEviceList.add(searchResult);
                    // reloadData touches the adapter and dialogs, so it is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadData();
                        }
                    });

                }
            }

            @Override
            public void onSearchStopped() {
                LuLog.d(TAG, "onSearchStopped");
                // Cleared before the reload, so an empty result now leads to the failed state and
                // its retry dialog instead of the searching state.
                isScanning = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                    }
                });
            }

            @Override
            public void onSearchCanceled() {
                LuLog.d(TAG, "onSearchCanceled");
                // A cancelled scan is treated like a finished one: an empty list leads to the
                // failed state.
                isScanning = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                    }
                });
            }
        });
    }

    public void stopScanBLEDevice() {
        // Calls the manager only while a scan is flagged as running.
        if (isScanning) {
            LuLog.d(TAG, "stopScanBLEDevice");
            isScanning = false;
            mBLEManager.stopSearchBle();
        }
    }

    public void confirmBtnAction(View view) {
        // Both the manager and LuResetDeviceActivity.g_config_devid are set before the Wi-Fi
        // screen starts, so it can read the chosen device. The ID is the name part after the first
        // "_".
        mBLEManager.curDevice = mCurDevice;
        LuResetDeviceActivity.g_config_devid = mCurDevice.getName().split("_")[1];
        LuUtils.gotoActivityForResult(this, LuInputWiFiInfoActivity.class, null, LuResetDeviceActivity.g_config_result_code);
        // The scan is stopped after the next screen has been started, so leaving this screen ends
        // the search.
        stopScanBLEDevice();
    }

    @Override
    public Object createHolder(int index, View view) {
        LuSettingItem pItem = mDataList.get(index);
        if (pItem.celltype == LuSettingItem.LuSettingItemType_ble_device) {
            return new LuBLEDeviceItemViewHolde(view);
        }
        return null;
    }

    @Override
    public void updateHolder(int index, Object holder) {
        if (holder == null) {
            return;
        }
        LuSettingItem pItem = mDataList.get(index);
        if (pItem == null) {
            return;
        }
        if (pItem.celltype == LuSettingItem.LuSettingItemType_ble_device) {
            LuBLEDeviceItemViewHolde mHolder = (LuBLEDeviceItemViewHolde) holder;
            // Uses the same index into mBLEDEviceList because rows and devices line up one to one.
            mHolder.setBLEDevice(mBLEDEviceList.get(index));
            // Compares by reference with the selected result, so only that exact entry is shown as
            // checked.
            mHolder.setChecked(mCurDevice != null && mBLEDEviceList.get(index) == mCurDevice);
        }
    }

    /**
     * Explains the need and, on confirm, asks for BLUETOOTH_CONNECT and BLUETOOTH_SCAN. If the
     * request fails, a second dialog offers to ignore (counted as a reject) or to open the app's
     * settings page. Choosing settings calls neither callback method.
     */
    public void showNeedBLEPermission(final LuPermissionResultCallback callback) {
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                getString(R.string.need_ble_permission), getString(R.string.global_cancel),
                getString(R.string.global_confirm), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedCancel() {
                        if (callback != null) {
                            callback.onPermissionReject();
                        }
                    }

                    @Override
                    public void didClickedOK() {
                        requestPermissions(new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"}, new LuPermissionCallback() {
                            @Override
                            public void permissionSucceed() {
                                if (callback != null) {
                                    callback.onPermissionSucceed();
                                }
                            }

                            @Override
                            public void permissionFailed(List<String> permission) {
                                LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                                        getString(R.string.request_ble_permission_failed), getString(R.string.global_ignore),
                                        getString(R.string.global_goto_setting), new LuUtils.LuConfirmDialogInterface() {
                                            @Override
                                            public void didClickedCancel() {
                                                if (callback != null) {
                                                    callback.onPermissionReject();
                                                }
                                            }

                                            @Override
                                            public void didClickedOK() {
                                                LuUtils.toSelfSetting(m_context);
                                            }
                                        });
                            }
                        });

                    }
                });
    }

    /**
     * Same flow as showNeedBLEPermission, but for fine and coarse location.
     */
    public void showNeedLocationPermission(final LuPermissionResultCallback callback) {
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                getString(R.string.need_location_permission), getString(R.string.global_cancel),
                getString(R.string.global_confirm), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedCancel() {
                        if (callback != null) {
                            callback.onPermissionReject();
                        }
                    }

                    @Override
                    public void didClickedOK() {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new LuPermissionCallback() {
                            @Override
                            public void permissionSucceed() {
                                if (callback != null) {
                                    callback.onPermissionSucceed();
                                }
                            }

                            @Override
                            public void permissionFailed(List<String> permission) {
                                LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                                        getString(R.string.request_location_permission_failed), getString(R.string.global_ignore),
                                        getString(R.string.global_goto_setting), new LuUtils.LuConfirmDialogInterface() {
                                            @Override
                                            public void didClickedCancel() {
                                                if (callback != null) {
                                                    callback.onPermissionReject();
                                                }
                                            }

                                            @Override
                                            public void didClickedOK() {
                                                LuUtils.toSelfSetting(m_context);
                                            }
                                        });
                            }
                        });

                    }
                });
    }

    /**
     * Holds the callback of the latest request for onRequestPermissionsResult; each new request
     * replaces it.
     */
    LuPermissionCallback mPermissionCallback;

    /**
     * Already granted reports success at once. If the system says a rationale should be shown, it
     * reports failure with the whole list and does not ask again. Otherwise it starts the system
     * request, whose answer arrives in onRequestPermissionsResult.
     */
    public void requestPermissions(String[] permissions, LuPermissionCallback callback) {
        mPermissionCallback = callback;
        if (PermissionUtils.hasSelfPermissions(m_context, permissions)) {
            // 用户已授权
            if (callback != null) {
                callback.permissionSucceed();
            }
            return;
        }
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, permissions)) {
            if (callback != null) {
                callback.permissionFailed(Arrays.asList(permissions));
            }
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            List<String> deniedPermissions = new ArrayList<>();
            // The denied list is rebuilt from the current permission state, not from grantResults.
            for (String s : permissions) {
                if (ContextCompat.checkSelfPermission(m_context, s) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(s);
                }
            }
            // Success is judged on the first result only. For example, with CONNECT granted and
            // SCAN denied, grantResults[0] is granted, so permissionSucceed runs.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // No success callback is sent once the activity is finishing.
                if (!isFinishing()) {
                    if (mPermissionCallback != null) {
                        mPermissionCallback.permissionSucceed();
                    }

                }
            } else {
                if (mPermissionCallback != null) {
                    mPermissionCallback.permissionFailed(deniedPermissions);
                }
            }
        }
    }

    @Override
    public void willEnterEditMode(boolean bEnterEditMode) {
        scanBLEDevice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LuLog.d(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);
        if (requestCode == LuResetDeviceActivity.g_config_result_code) {
            // Only positive result codes are passed back and close this screen. RESULT_CANCELED
            // (0) and RESULT_OK (-1) leave the list open.
            if (resultCode > 0) {
                setResult(resultCode);
                finish();
            }
        }
    }

    /**
     * The caller's answer to one permission dialog flow. Reject covers both cancel and "ignore"
     * after a failed request.
     */
    public interface LuPermissionResultCallback {
        void onPermissionSucceed();

        void onPermissionReject();
    }

    /**
     * The answer to one requestPermissions call. On failure it gets the permissions still missing,
     * or the whole requested list when the request is skipped because a rationale should be shown.
     */
    public interface LuPermissionCallback {
        void permissionSucceed();

        void permissionFailed(List<String> permission);
    }
}
