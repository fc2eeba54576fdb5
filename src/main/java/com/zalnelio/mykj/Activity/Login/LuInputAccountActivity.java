/*
 * Collects the account that starts registration or recovery and hands it to LuRegistActivity
 * through that class's static fields. The account may be an email, or an email or mobile number,
 * depending on LuSelectServerActivity.bOnlyEmail. onCreate picks the title from
 * LuSelectServerActivity.g_registType and clears LuRegistActivity.defaultAccount. onStart loads an
 * image identify code into defaultIconImg on a background thread, unless only email is allowed.
 * confirmBtnAction validates the input, passes on the account and image, and opens
 * LuRegistActivity with request code 200; its 1001 or 1002 result is passed back to this
 * activity's caller.
 */
package com.zalnelio.mykj.Activity.Login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuCustomTextEditView;
import com.smarx.notchlib.NotchScreenManager;

public class LuInputAccountActivity extends LuBasicActivity {

    @BindView(R.id.account_editview)
    LuCustomTextEditView mAccountView;

    /**
     * Written by the loader thread and read on the UI thread in confirmBtnAction, so it is
     * volatile. It stays null until the loader finishes, and also when bOnlyEmail skips loading.
     */
    private volatile Bitmap defaultIconImg;

    @Override
    protected int getContentView() {
        return R.layout.activity_input_account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Type 1 is registration and 2 is recovery; any other value skips applayCustomActionBar.
        if ( LuSelectServerActivity.g_registType == 1 ) {
            applayCustomActionBar(getString(R.string.account_login_regist));
        } else if ( LuSelectServerActivity.g_registType == 2 ) {
            applayCustomActionBar(getString(R.string.account_login_recover_title));
        }

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        // Clears the account handed over on an earlier pass; confirmBtnAction sets it again before
        // LuRegistActivity is opened.
        LuRegistActivity.defaultAccount = null;
        setupSubviews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so coming back from LuRegistActivity discards the old image and
        // fetches a new one.
        if (!LuSelectServerActivity.bOnlyEmail) {
            defaultIconImg = null;
            loadImageIdentifyCode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LuLog.d(TAG, "is destroyed...");
    }

    @Override
    public void setupSubviews () {
        mAccountView.setHint( getString(LuSelectServerActivity.bOnlyEmail ?
                R.string.account_login_email_placehold : R.string.account_login_email_or_mobile_placehold));
        mAccountView.setLeftIcon( R.mipmap.login_icon_user );
        mAccountView.showRightIcon(false);
    }

    private void loadImageIdentifyCode () {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap img = LuDataCenter.getInstance().getImageIdentifyCode();
                // When the data center returns no image, the bundled image_identify_wrong picture
                // is used in its place.
                if ( img == null ) {
                    defaultIconImg = BitmapFactory.decodeResource(getResources(), R.mipmap.image_identify_wrong);
                } else {
                    defaultIconImg = img;
                }
            }
        }).start();

    }

    public void confirmBtnAction (View v) {
        String account = mAccountView.getText().trim();

        // Empty input always fails. With bOnlyEmail the input must contain '@'; otherwise it must
        // contain '@' or pass LuUtils.isOnlyNumber. For example "abc" fails in both modes, while a
        // string accepted by isOnlyNumber passes only when bOnlyEmail is false.
        boolean inputOK = true;
        if ( account.length() == 0 ) {
            inputOK = false;
        } else if ( LuSelectServerActivity.bOnlyEmail && !account.contains("@")) {
            inputOK = false;
        } else if ( !LuSelectServerActivity.bOnlyEmail && !account.contains("@") &&
                !LuUtils.isOnlyNumber(account)) {
            inputOK = false;
        }

        if ( inputOK ) {
            LuRegistActivity.defaultAccount = account;
            // May still be null here if the loader thread has not finished yet.
            LuRegistActivity.defaultIconImg = defaultIconImg;
            Intent it  = new Intent();
            it.setClass(m_context, LuRegistActivity.class);
            startActivityForResult(it, 200);
        } else {
            showMessage(m_context, getString(LuSelectServerActivity.bOnlyEmail ?
                    R.string.account_login_error_email_invalid :
                    R.string.account_login_error_email_mobile_invalid));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 200 is LuRegistActivity. Results 1001 and 1002 are relayed unchanged to this
        // activity's caller and the screen closes; any other result keeps it open for another try.
        if ( requestCode == 200 ) {
            if ( resultCode == 1001 ) {
                setResult(resultCode);
                finish();
            } else if ( resultCode == 1002 ) {
                setResult(resultCode);
                finish();
            }
        }
    }
}
