/*
 * Registers a new 4G router from a typed or scanned UID, with an optional name and location. The
 * device type comes from the launching intent. Tapping the QR icon opens CaptureActivity, and its
 * reply fills the UID field. Confirming validates the input, adds a LuNetworkDevice to the
 * LuNetworkDeviceCenter singleton, and then fetches router info on a worker thread. When the fetch
 * returns, the UI thread closes the loading dialog and shows a success dialog that leads back to
 * the network device list.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDevice;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;
import com.zxing.activity.CaptureActivity;

public class LuAdd4GRouterActivity extends LuBasicActivity implements View.OnClickListener
{
    public EditText         et_uid;
    public EditText         et_name;
    public EditText         et_location;
    public ImageView        iv_qrcode;
    public Button           confirm_button;
    /**
     * Device type taken from the "type" intent extra, or 0 when the extra is absent, and passed to
     * the new LuNetworkDevice.
     */
    int type;

    @Override
    protected int getContentView() {
        return R.layout.activity_add_network_router;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_add_binding_title));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        this.translucentStatusBar();
        type = getIntent().getIntExtra("type",0);
        setupSubviews();
    }

    @Override
    public void setupSubviews()
    {
        et_uid          = findViewById(R.id.et_uid);
        et_name         = findViewById(R.id.et_name);
        et_location     = findViewById(R.id.et_location);

        iv_qrcode       = findViewById(R.id.iv_qrcode);
        confirm_button  = findViewById(R.id.confirm_button);
        iv_qrcode.setOnClickListener(this);
        confirm_button.setOnClickListener(this);

    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.iv_qrcode:
            {
                Intent it = new Intent();
                // The scanner is launched with isNetworkDevice=true, and its reply comes back
                // through onActivityResult under request code 1000.
                it.putExtra("isNetworkDevice",true);
                it.setClass(m_context, CaptureActivity.class);
                startActivityForResult(it, 1000);
            }
            break;
            case R.id.confirm_button:
            {
                addDevClick();
            }
            break;
        }
    }

    /**
     * Checks run in a fixed order: an empty UID is rejected, then a UID the device center already
     * knows, and only then is anything created. A blank name falls back to the UID, so UID
     * "ABC123" with an empty name is stored under the name "ABC123".
     */
    private void addDevClick() {
        String uid      = et_uid.getText().toString().trim();
        String name     = et_name.getText().toString().trim();
        String location = et_location.getText().toString().trim();

        if (uid.isEmpty()) {
            showMessage(m_context, R.string.device_add_network_router_4g_uid_input);
            return;
        }

        LuNetworkDevice luCamera = LuNetworkDeviceCenter.getInstance().camModelForDevID(uid);
        if (luCamera != null) {
            showMessage(m_context, R.string.device_add_camera_exist);
            return;
        }

        if (name.isEmpty()) {
            name = uid;
        }

        // The loading dialog stays up until the UI callback after getRouterDeviceInfo returns.
        mDialog.showLoad(m_context, null, 0, -1, null);

        LuNetworkDevice device = new LuNetworkDevice(uid,name,location,type);
        // The device is registered in the center before the background fetch starts.
        LuNetworkDeviceCenter.getInstance().addDevice(device);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // This is a blocking call, so it runs off the main thread, and the dialogs below
                // are posted back with runOnUiThread.
                LuNetworkDeviceCenter.getInstance().getRouterDeviceInfo();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_add_succeed, uid), new LuUtils.LuConfirmDialogInterface() {
                            @Override
                            public void didClickedOK() {
                                // OK switches the main tab activity, through its static instance,
                                // to the network device list and closes this screen; Cancel does
                                // nothing.
                                TabbarMainActivity.g_TabbarMainActivity.showNetworkDeviceListFragment(false);
                                LuAdd4GRouterActivity.this.finish();
                            }

                            @Override
                            public void didClickedCancel() {

                            }
                        });
                    }
                });
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 110 counts as a scan result; the requestCode is not checked, and the
        // "devid" extra replaces any UID already typed.
        if (resultCode == 110) {
            String uid  =   data.getStringExtra("devid");
            et_uid.setText(uid);
        }
    }
}
