/*
 * Shows the outcome of binding a device, chosen by the "isSucceed" extra, and closes with a result
 * code for the screen that started it. onCreate reads the extras before setupSubviews so the
 * layout matches the outcome. On success the user may enter an alias, which confirmBtnAction saves
 * through LuDataCenter on a worker thread before ignoreBtnAction returns result 1; a failure
 * returns result 2. The left action-bar button is hidden and back presses are ignored, so only the
 * two buttons leave this screen.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuCustomTextEditView;
import com.smarx.notchlib.NotchScreenManager;

public class LuBindResultActivity extends LuBasicActivity{//绑定结果
    @BindView(R.id.alias_editview)
    LuCustomTextEditView mAliasEditView;
    @BindView(R.id.failed_layout)
    LinearLayout mFailedLayout;
    @BindView(R.id.guide_imgview)
    ImageView mStateImgView;
    @BindView(R.id.confirm_button)
    Button mConfirmBtn;
    @BindView(R.id.ignore_button)
    Button mIgnoreBtn;
    @BindView(R.id.tip_textview)
    TextView mTipTextview;

    /**
     * Both are read once from the launching intent in onCreate. A missing "isSucceed" extra counts
     * as a failure, and devid may be null.
     */
    private boolean isSucceed = false;
    private String devid = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_add_binding_title));
        ((LuActionBar)mActionBar).showNormalLeftBtn(false);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        Intent intent = getIntent();
        isSucceed = intent.getBooleanExtra("isSucceed",false);
        devid = intent.getStringExtra("devid");
        setupSubviews();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_bind_result;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setupSubviews(){
        super.setupSubviews();
        // Success keeps the alias field with its icons hidden and drops the failure section.
        // Failure hides the alias field and the ignore button and relabels confirm as a next step.
        if (isSucceed){
            mAliasEditView.showLeftIcon(false);
            mAliasEditView.showRightIcon(false);
            mAliasEditView.setHint(getString(R.string.device_add_input_alias_placehold));

            mStateImgView.setImageResource(R.mipmap.binding_succeeded);
            mFailedLayout.setVisibility(View.GONE);
            mTipTextview.setText(R.string.device_add_binding_succeed);
        } else {
            mStateImgView.setImageResource(R.mipmap.binding_failed);
            mAliasEditView.setVisibility(View.GONE);
            mIgnoreBtn.setVisibility(View.GONE);
            mConfirmBtn.setText(R.string.device_add_binding_failed_next);
            mTipTextview.setText(R.string.device_add_binding_failed);
        }
    }

    public void confirmBtnAction(View view) {
       if (isSucceed){
           final String alias = mAliasEditView.getText().toString();
           if (alias.length()>0){
               // The update runs off the UI thread. The screen finishes only after the update
               // returns, by posting ignoreBtnAction back to the UI thread. An empty alias skips
               // the update and closes at once.
               new Thread(new Runnable() {
                   @Override
                   public void run() {
                       LuDataCenter.getInstance().updateCameraInfo(alias,null,null,null,devid);
                       LuBindResultActivity.this.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               ignoreBtnAction(null);
                           }
                       });
                   }
               }).start();
           } else {
               ignoreBtnAction(null);
           }
       } else {
           // Result 2 marks a failed bind, distinct from the 1 used on success. The guide and
           // Wi-Fi input screens forward any positive code they receive and finish as well.
           setResult(2);
           finish();
       }
    }

    public void ignoreBtnAction(View view) {
        // Switches the main tab screen to the device list before closing with result 1.
        TabbarMainActivity.g_TabbarMainActivity.showDeviceListFragment(false);
        setResult(1);
        finish();
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }
}
