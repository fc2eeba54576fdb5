/*
 * Shows one of three web documents in a WebView inside this activity: service agreement, privacy
 * policy or account-deletion details, chosen by the "type" extra. onCreate applies the matching
 * action-bar title. setupSubviews then picks the page from the same extra, the device language and
 * the current OEM. Both read the extra with the privacy type as default, so a caller that sends no
 * type gets the privacy policy and its title. A type outside 1 to 3 sets no custom title and loads
 * no page.
 */
package com.zalnelio.mykj.Activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

import java.util.Locale;

public class PrivacyActivity extends LuBasicActivity {

    private final String TAG = "PrivacyActivity";

    private Context mContext = null;
    private WebView mWebview = null;

    /**
     * These values travel as the "type" intent extra.
     */
    public static final int LuPrivacyActivityType_service = 1;
    public static final int LuPrivacyActivityType_privacy = 2;
    public static final int LuPrivacyActivityType_delete_service = 3;

    @Override
    protected int getContentView() {
        return R.layout.activity_privacy;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int type = this.getIntent().getIntExtra("type", LuPrivacyActivityType_privacy);
        // There is no final else, so an unknown type applies no custom action bar here.
        if (type == LuPrivacyActivityType_privacy)
            this.applayCustomActionBar(getString(R.string.lu_privacy_dialog_key_privacy));
        else if (type == LuPrivacyActivityType_service)
            this.applayCustomActionBar(getString(R.string.lu_privacy_dialog_key_service));
        else if (type == LuPrivacyActivityType_delete_service)
            this.applayCustomActionBar(getString(R.string.delete_account_detail_part));

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        this.translucentStatusBar();
        this.setupSubviews();
    }

    @Override
    public void setupSubviews() {
        mWebview = findViewById(R.id.privacy_webview);
        // Loading each clicked link into the same view and returning true keeps navigation inside
        // this WebView, instead of handing the URL to another app.
        mWebview.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // The activity title follows the title of whichever page is loaded, so it can replace the
        // string chosen in onCreate.
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        int type = this.getIntent().getIntExtra("type", LuPrivacyActivityType_privacy);

        // getLanguage returns only the language code, so every Chinese locale, whatever its
        // region, matches "zh" and gets the Chinese page. Any other language gets the English
        // page.
        String language = Locale.getDefault().getLanguage();
        LuLog.d(TAG, "language is " + language);
        if (type == LuPrivacyActivityType_privacy) {
            if(language.equals("zh")) {
                // The hiplus OEM build has its own documents; every other OEM uses the zalnelio
                // ones.
                if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus)
                    mWebview.loadUrl("http://docs.example/privacy/hiplus_privacy_cn.html");
                else
                    mWebview.loadUrl("http://docs.example/privacy/zalnelio_privacy_cn.html");
            }
            else {
                if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus)
                    mWebview.loadUrl("http://docs.example/privacy/hiplus_privacy_en.html");
                else
                    mWebview.loadUrl("http://docs.example/privacy/zalnelio_privacy_en.html");
            }
        }
        else if (type == LuPrivacyActivityType_service) {
            if(language.equals("zh")) {
                if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus)
                    mWebview.loadUrl("http://docs.example/privacy/hiplus_userAgreement_cn.html");
                else
                    mWebview.loadUrl("http://docs.example/privacy/zalnelio_userAgreement_cn.html");
            }
            else {
                if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus)
                    mWebview.loadUrl("http://docs.example/privacy/hiplus_userAgreement_en.html");
                else
                    mWebview.loadUrl("http://docs.example/privacy/zalnelio_userAgreement_en.html");
            }
        }
        else if (type == LuPrivacyActivityType_delete_service) {
            if (language.equals("zh")) {
                if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus)
                    mWebview.loadUrl("http://docs.example/privacy/hiplus_delete_cn.html");
                else
                    mWebview.loadUrl("http://docs.example/privacy/zalnelio_delete_cn.html");
            }
            else {
                if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus)
                    mWebview.loadUrl("http://docs.example/privacy/hiplus_delete_en.html");
                else
                    mWebview.loadUrl("http://docs.example/privacy/zalnelio_delete_en.html");
            }
        }
    }
}
