/*
 * Shows the current server region, lets the user change it, and then opens LuInputAccountActivity
 * for result with request code 200. Its static fields carry state to later screens: g_registType
 * chooses the flow that LuRegistActivity runs, and bOnlyEmail is refreshed from LuDataCenter on
 * each confirm. onResume reloads the region label, so it reflects any region picked meanwhile.
 * When a 1001 or 1002 result comes back for request 200, that code is passed up and this screen
 * finishes.
 */
package com.zalnelio.mykj.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

import org.json.JSONObject;

/**
 * 选择服务器界面
 */

public class LuSelectServerActivity extends LuBasicActivity {

    /**
     * Set from LuDataCenter each time confirm is pressed, just before the next screen starts.
     */
    public static boolean bOnlyEmail;

    /**
     * 1--账户注册
     * 2--修改密码
     * 3--删除账户
     */
    public static int g_registType = 1;
    public static final int g_registType_regist = 1;
    public static final int g_registType_recover_pwd = 2;
    public static final int g_registType_delete_acount_verify = 3;

    @Override
    protected int getContentView() {
        return R.layout.activity_select_server;
    }

    @BindView(R.id.location_textview)
    TextView mLocationView;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only types 1 and 2 get a custom title here; type 3 gets none.
        if(g_registType == g_registType_regist){
            applayCustomActionBar(getString(R.string.account_login_regist));
        }else if(g_registType == g_registType_recover_pwd){
            applayCustomActionBar(getString(R.string.account_login_recover_title));
        }

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from country selection shows the new region even if
        // the callback has not yet updated the label.
        checkCurrentRegion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LuLog.d(TAG,"is destroyed...");
    }

    @Override
    public void setupSubviews() {

    }

    private void checkCurrentRegion(){

        mLocationView.setText(LuDataCenter.getInstance().serverRegion());
    }

    public void showAreaDialog(final View v){

        // The callback is stored in a static field of LuCountrySelectActivity before that screen
        // starts, so the selection can reach it. It saves the region, asks LuDataCenter to update
        // its server info, and refreshes the label.
        LuCountrySelectActivity.mInterface = new LuCountrySelectActivity.LuCountrySelectActivityInterface() {
            @Override
            public void didSelectCountryInfo(JSONObject obj) {
                LuDefaultSetting.setServerRegion(m_context, obj);
                LuDataCenter.getInstance().updateServerInfo();
                checkCurrentRegion();
            }
        };
        LuUtils.gotoActivity(m_context, LuCountrySelectActivity.class,null);
    }

    public void confirmBtnAction(View v){
        bOnlyEmail = LuDataCenter.getInstance().onlySupportEmailRegister();
        Intent intent = new Intent();
        intent.setClass(m_context, LuInputAccountActivity.class);
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only 1001 and 1002 for request 200 are passed up; any other result leaves this screen
        // open.
        if(requestCode == 200 && (resultCode == 1001 || resultCode == 1002)){
            setResult(resultCode);
            finish();
        }
    }
}
