/*
 * Account deletion screen. It shows explanatory text whose last occurrence of a sub-phrase is a
 * tappable link to the deletion terms in PrivacyActivity. Confirm sets static fields on
 * LuSelectServerActivity and LuRegistActivity, then opens the registration screen with request
 * code 200. A result of 1003 logs the user out and returns to the main tab screen with login and
 * device-segment checks flagged.
 */
package com.zalnelio.mykj.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.PrivacyActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

public class LuDeleteAccountActivity extends LuBasicActivity
{
    @BindView(R.id.tv_tip)
    TextView tv_tip;

    @Override
    protected int getContentView()

    {
        return R.layout.activity_delete_account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.delete_account));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        String delete_account_detail = getString(R.string.delete_account_detail);
        String delete_account_detail_part = getString(R.string.delete_account_detail_part);
        SpannableString ss = new SpannableString(delete_account_detail);
        // The empty URL is never used, because onClick is overridden to open an in-app screen
        // instead.
        URLSpan web = new URLSpan("") {
            @Override
            public void onClick(View widget)
            {
                Intent intent = new Intent(m_context, PrivacyActivity.class);
                // The type extra tells PrivacyActivity to show the delete-service content.
                intent.putExtra("type", PrivacyActivity.LuPrivacyActivityType_delete_service);
                startActivity(intent);
            }
        };
        // The span covers the last occurrence of the part: e.g. a part of length 8 found at index
        // 40 is linked over characters 40 to 47.
        int partLocation = delete_account_detail.lastIndexOf(delete_account_detail_part);
        ss.setSpan(web, partLocation, partLocation + delete_account_detail_part.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_tip.setText(ss);
        // Without LinkMovementMethod the TextView does not deliver taps to the span.
        tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick(R.id.btn_confirm)
    public void confirmBtnAction(View view)
    {
        // Registration type 3 and the current account are set as static values before
        // LuRegistActivity starts.
        LuSelectServerActivity.g_registType = 3;
        LuRegistActivity.defaultAccount = LuDataCenter.getInstance().account;
        Intent mainIntent = new Intent();
        mainIntent.setClass(m_context, LuRegistActivity.class);
        // Request code 200 is the one onActivityResult checks.
        startActivityForResult(mainIntent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            // Only 1003 completes the deletion; any other result leaves the account signed in and
            // the user on this screen.
            if (resultCode == 1003) {
                LuDataCenter.getInstance().logout();
                // Static flags set on TabbarMainActivity before navigating to it: one to check
                // login, one to select the device segment.
                TabbarMainActivity.isNeedCheckLogin = true;
                TabbarMainActivity.isNeedSelectDeviceSegment = true;
                LuUtils.gotoActivity(m_context, TabbarMainActivity.class, null);
            }
        }
    }
}
