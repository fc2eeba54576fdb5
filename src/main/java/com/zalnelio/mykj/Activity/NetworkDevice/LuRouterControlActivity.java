/*
 * Shows one router's online state, signal and Wi-Fi credentials, and opens its settings screens.
 * The device is looked up by the "devid" extra; if it is missing the activity finishes in
 * onCreate. onStart repeats the lookup each time the screen becomes visible and, if the device is
 * still there, repaints the views from mDevice through reloadData. Pull-to-refresh fetches router
 * info on a worker thread, waits 500 ms and repaints on the UI thread. Each settings screen
 * receives the same devid in a Bundle.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDevice;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smarx.notchlib.NotchScreenManager;

public class LuRouterControlActivity extends LuBasicActivity implements View.OnClickListener {

    private ImageButton         show_pwd_btn;
    private ImageView           iv_online_state;
    private ImageView           iv_dev;

    private TextView            tv_online_state;
    private TextView            tv_db_info;
    private TextView            tv_change_wifi;
    private TextView            tv_wifi_name;
    private TextView            tv_wifi_pwd;

    private LinearLayout        ll_wifi_manage;
    private LinearLayout        ll_network_manage;
    private LinearLayout        ll_dev_manage;

    /**
     * Whether the Wi-Fi password is masked. It starts false, so the password shows in plain text
     * until the eye button is tapped, and reloadData reapplies it.
     */
    private boolean             mIsSecret = false;
    private SmartRefreshLayout  mRefreshLayout = null;


    /**
     * Set once in onCreate from the device center; onStart also checks that the center still holds
     * a device with this devId.
     */
    LuNetworkDevice mDevice = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_router_control;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String devid = getIntent().getStringExtra("devid");
        mDevice = LuNetworkDeviceCenter.getInstance().camModelForDevID(devid);
        // Returning here skips setupSubviews, so the view fields stay null; onStart then finds the
        // same null device and finishes instead of touching the views.
        if (mDevice == null) {
            finish();
            return;
        }
        applayCustomActionBar(mDevice.camAlias);
        ((LuActionBar)mActionBar).setClearBackground();
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        this.translucentStatusBar(false);
        setupSubviews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen comes back into view, for example after a settings screen
        // closes. It finishes if the device has left the center and otherwise repaints from
        // mDevice.
        if (mDevice == null || LuNetworkDeviceCenter.getInstance().camModelForDevID(mDevice.devId) == null) {
            finish();
            return;
        }
        reloadData();
    }

    @Override
    public void setupSubviews()
    {
        show_pwd_btn        = findViewById(R.id.show_pwd_btn);
        tv_online_state     = findViewById(R.id.tv_online_state);
        iv_online_state     = findViewById(R.id.iv_online_state);

        tv_db_info          = findViewById(R.id.tv_db_info);
        tv_change_wifi      = findViewById(R.id.tv_change_wifi);
        tv_wifi_name        = findViewById(R.id.tv_wifi_name);
        tv_wifi_pwd         = findViewById(R.id.tv_wifi_pwd);

        ll_wifi_manage      = findViewById(R.id.ll_wifi_manage);
        ll_network_manage      = findViewById(R.id.ll_network_manage);
        ll_dev_manage      = findViewById(R.id.ll_dev_manage);

        iv_dev      = findViewById(R.id.iv_dev);
        // Types 0 and 1 pick the two router images; any other type keeps the image set in the
        // layout.
        if (mDevice.type == 0) {
            iv_dev.setImageResource(R.mipmap.r4ab_hd);
        }else if (mDevice.type == 1) {
            iv_dev.setImageResource(R.mipmap.r4gb_hd);
        }

        tv_change_wifi.setOnClickListener(this);
        show_pwd_btn.setOnClickListener(this);
        ll_wifi_manage.setOnClickListener(this);
        ll_network_manage.setOnClickListener(this);
        ll_dev_manage.setOnClickListener(this);

        mRefreshLayout      =   findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableAutoLoadMore(false);
        ClassicsHeader classicsHeader = new ClassicsHeader(m_context);
        classicsHeader.setEnableLastTime(false);
        classicsHeader.setFinishDuration(0);
        if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
            classicsHeader.setAccentColor(ContextCompat.getColor(m_context, R.color.generalTextColor));
        } else {
            classicsHeader.setAccentColor(ContextCompat.getColor(m_context, R.color.generalTextColor));
        }
        mRefreshLayout.setRefreshHeader(classicsHeader);
        // These labels are static fields on ClassicsHeader, so the localized strings apply to
        // every ClassicsHeader in the process, not only this one.
        ClassicsHeader.REFRESH_HEADER_PULLING                   = getString(R.string.lu_refresh_pulldown_to_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING                = getString(R.string.lu_refresh_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE                   = getString(R.string.lu_refresh_release_to_refresh);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The pull gesture is ended at once, and the loading dialog covers the fetch
                // instead until the UI callback closes it.
                mRefreshLayout.finishRefresh();
                mDialog.showLoad(m_context, null, 0, 10000000, null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuNetworkDeviceCenter.getInstance().getRouterDeviceInfo();
                        try {
                            // A short pause after the fetch, before the views are repainted.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadData();
                                mDialog.close();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    void reloadData() {

        tv_wifi_name.setText(mDevice.wifiName());
        tv_wifi_pwd.setText(mDevice.wifiPwd());
        // setSecret rewrites the password text set just above, so masking survives every reload.
        setSecret(mIsSecret);
        // The signal value gets a "dbm" suffix, so a signal of -70 reads "-70dbm".
        tv_db_info.setText(mDevice.getSignal() + "dbm");

        // The icon, label and text colour all follow the device's isOnline flag.
        if (mDevice.isOnline) {
            iv_online_state.setImageResource(R.mipmap.network_online);
            tv_online_state.setText(R.string.global_online);
            tv_online_state.setTextColor(ContextCompat.getColor(m_context, R.color.network_device_online));
        }else {
            iv_online_state.setImageResource(R.mipmap.network_offline);
            tv_online_state.setText(R.string.global_offline);
            tv_online_state.setTextColor(ContextCompat.getColor(m_context, R.color.network_device_offline));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_pwd_btn: {
                // Toggles masking; the eye icon and the password text change together in
                // setSecret.
                setSecret(!mIsSecret);
            } break;
            case R.id.tv_change_wifi: {
                // Each of the four settings screens receives the device's devId under the "devid"
                // key, the same key this activity reads in onCreate.
                Bundle bundle = new Bundle();
                bundle.putString("devid", mDevice.devId);
                LuUtils.gotoActivity(m_context, LuRouterModifyWiFiActivity.class, bundle);
            } break;
            case R.id.ll_wifi_manage: {
                Bundle bundle = new Bundle();
                bundle.putString("devid", mDevice.devId);
                LuUtils.gotoActivity(m_context, LuRouterWiFiManageActivity.class, bundle);
            } break;
            case R.id.ll_network_manage: {
                Bundle bundle = new Bundle();
                bundle.putString("devid", mDevice.devId);
                LuUtils.gotoActivity(m_context, LuRouterNetManageActivity.class, bundle);
            } break;
            case R.id.ll_dev_manage: {
                Bundle bundle = new Bundle();
                bundle.putString("devid", mDevice.devId);
                LuUtils.gotoActivity(m_context, LuRouterDeviceInfoActivity.class, bundle);
            } break;
        }
    }

    /**
     * A true argument masks the password. A masked password always shows ten asterisks whatever
     * its length, but an empty password shows as empty, so a missing password never looks hidden.
     */
    public void setSecret(boolean del) {
        mIsSecret = del;
        if (!mIsSecret) {
            tv_wifi_pwd.setText(mDevice.wifiPwd());
            show_pwd_btn.setImageResource(R.mipmap.login_eye_open);
        } else {
            tv_wifi_pwd.setText(mDevice.wifiPwd().isEmpty() ? "" : "**********");
            show_pwd_btn.setImageResource(R.mipmap.login_eye_off);
        }
    }

}
