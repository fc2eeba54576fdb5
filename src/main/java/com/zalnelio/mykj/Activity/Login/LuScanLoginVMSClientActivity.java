/*
 * Confirms a login request whose cipherText and datetime arrive as intent extras. Confirm sends
 * both to LuDataCenter.loginVMSClient on a new thread, then on the UI thread closes the dialog and
 * either reports success and finishes or shows the error for the returned code. Cancel goes back
 * without sending anything.
 */
package com.zalnelio.mykj.Activity.Login;

import android.os.Bundle;
import android.view.View;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.smarx.notchlib.NotchScreenManager;

public class LuScanLoginVMSClientActivity extends LuBasicActivity {


    @Override
    protected int getContentView() {
        return R.layout.activity_scan_login_vms;
    }

    /**
     * Replaced in onCreate by the intent extras; getStringExtra returns null for a missing extra,
     * so these become null rather than staying empty.
     */
    String cipherText = "";
    String datetime = "";

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        hideActionBar(true);
        setupSubviews();

        // Read after setupSubviews, so nothing in view setup can depend on these values.
        cipherText = getIntent().getStringExtra("cipherText");
        datetime = getIntent().getStringExtra("datetime");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

    }

    public void confirmBtnAction(View v){

        // The loading dialog opens before the thread starts and is closed on the UI thread
        // whatever the result.
        mDialog.showLoad(m_context,null,0,0,null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int iRet = LuDataCenter.getInstance().loginVMSClient(datetime, cipherText);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        if(iRet == 200){
                            showMessage(m_context, R.string.account_login_succeed);
                            finish();
                        }else {
                            showMessage(m_context,LuDataCenter.getInstance().errorForCode(iRet));
                        }
                    }
                });
            }
        }).start();
    }

    public void cancelBtnAction(View v){
        willReturnBack();
    }
}
