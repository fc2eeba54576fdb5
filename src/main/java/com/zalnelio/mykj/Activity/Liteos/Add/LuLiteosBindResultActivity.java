/*
 * Shows the result of a device binding, reading isSucceed and devid from the launching intent and
 * switching the screen between a success layout with an alias field and a failure layout. The
 * confirm button on success saves a non-empty alias on a background thread and then returns to the
 * device list with result 1. On failure it finishes with result 2. The ignore button returns to
 * the device list with result 1 directly.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuActionBar;
import com.smarx.notchlib.NotchScreenManager;

public class LuLiteosBindResultActivity extends LuBasicActivity
{
    @BindView(R.id.alias_editview)
    EditText mAliasEditView;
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

    private boolean isSucceed = false;
    private String devid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_add_binding_title));
        ((LuActionBar)mActionBar).showNormalLeftBtn(false);
        ((LuActionBar) mActionBar).setClearBackground();
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar(false);
        // A missing extra defaults to false, so the failure layout is shown when the caller gives
        // no outcome.
        isSucceed = getIntent().getBooleanExtra("isSucceed", false);
        devid = getIntent().getStringExtra("devid");
        // Must run after the extras are read, because setupSubviews branches on isSucceed.
        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        // Success hides only the failure layout; failure also hides the alias field and ignore
        // button and relabels confirm as the next step.
        if (isSucceed) {
            mStateImgView.setImageResource(R.mipmap.icon_cheng);
            mFailedLayout.setVisibility(View.GONE);
            mTipTextview.setText(R.string.device_add_binding_succeed);
        } else {
            mStateImgView.setImageResource(R.mipmap.icon_failed);
            mAliasEditView.setVisibility(View.GONE);
            mFailedLayout.setVisibility(View.VISIBLE);
            mIgnoreBtn.setVisibility(View.GONE);
            mConfirmBtn.setText(R.string.device_add_binding_failed_next);
            mTipTextview.setText(R.string.device_add_binding_failed);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_liteos_bind_result;
    }

    public void confirmBtnAction(View v) {
        if (isSucceed) {
            // Read on the UI thread and captured as final so the background thread uses this value
            // rather than touching the view.
            final String alias = mAliasEditView.getText().toString();
            if (alias.length() > 0) {
                // updateCameraInfo runs off the UI thread, and navigation is posted back with
                // runOnUiThread because ignoreBtnAction works on the UI and finishes the activity.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuDataCenter.getInstance().updateCameraInfo(alias, null,null, null, devid);
                        LuLiteosBindResultActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ignoreBtnAction(null);
                            }
                        });
                    }
                }).start();
            } else {
                // An empty alias skips the update and goes straight to the device list.
                ignoreBtnAction(null);
            }
        } else {
            // Result code 2 marks the failure path, apart from the result code 1 set by
            // ignoreBtnAction.
            setResult(2);
            finish();
        }
    }

    public void ignoreBtnAction(View v) {
        // Requires the static TabbarMainActivity instance to be non-null when this runs, or a
        // NullPointerException is thrown before the result is set.
        TabbarMainActivity.g_TabbarMainActivity.showDeviceListFragment(false);
        setResult(1);
        finish();
    }
}
