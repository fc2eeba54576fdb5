/*
 * Launch screen: it records any push payload found in the intent, then either shows a
 * privacy-consent dialog or, if consent was already given, opens TabbarMainActivity after a short
 * delay. A payload becomes a message model, which is stored in the message database and has its
 * SPS file download started. The resulting device id and SPS path are kept in fields so both
 * launch paths can forward them. The dialog text has two tappable spans that open PrivacyActivity
 * with the service or privacy type, and rejecting the dialog exits the app.
 */
package com.zalnelio.mykj.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvedor.Notifications;
import com.zalnelio.mykj.DataCenter.zalnelio_DevMessageModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuDevMessageSQLite;
import com.zalnelio.mykj.Tools.LuLog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.Locale;
import java.util.Set;

public class SplashActivity extends LuBasicActivity {
    private Handler handler = new Handler();

    /**
     * Null unless onCreate found a "payload" extra; it is still forwarded as the "devid" extra of
     * the main screen when null.
     */
    String pushDevid = null;
    String pushSPSFilePath = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_splash;
    }

    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        Intent i = getIntent();
        if (i != null && i.getExtras() != null) {
            Bundle bundle = i.getExtras();
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                LuLog.d(TAG, "key " + key + " value = " + bundle.get(key));
            }
        }
        // A push is recognised only by the presence of "payload"; "body" and "SPS" may still be
        // null and are passed through unchanged.
        if (i != null && i.hasExtra("payload")) {
            String content = i.getStringExtra("body");
            String payload = i.getStringExtra("payload");
            String spsFile = i.getStringExtra("SPS");
            zalnelio_DevMessageModel msgModel = new zalnelio_DevMessageModel(m_context);
            // The last argument is the current millisecond count as text with its first four
            // characters dropped, so a 13-digit count becomes a 9-digit string.
            msgModel.initWithPayload(payload, content, spsFile, Long.valueOf(System.currentTimeMillis()).toString().substring(4));
            LuDevMessageSQLite.getInstance(m_context).insertModel(msgModel);

            pushDevid = msgModel.devid;
            pushSPSFilePath = msgModel.spsFilePath();

            // Receives both the model's SPS path and the raw SPS extra; the model's path is what
            // gets forwarded to the main screen.
            Notifications.downloadSPSFile(msgModel.spsFilePath(), spsFile);
        }

        // While consent is pending, no timed launch is scheduled, and the main screen opens only
        // from the confirm button.
        if (LuDefaultSetting.isNeedShowPrivacy(m_context)) {
            this.showPriDialog();
        }
        else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(m_context, TabbarMainActivity.class);
                    intent.putExtra("devid", pushDevid);
                    if (pushSPSFilePath != null)
                        intent.putExtra("spsFilePath", pushSPSFilePath);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing TabbarMainActivity in the task,
                    // clearing activities above it and delivering these extras through onNewIntent
                    // instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    m_context.startActivity(intent);
                }
            }, 1500);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending callbacks stops the 1500 ms launch runnable from firing after this
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showPriDialog() {
        final View view = initDialogView();
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setView(view).create();

        LuLog.d(TAG, "start show privacy alert");
        dialog.show();

        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuLog.d(TAG, "reject primary dialog, will check exit");
                dialog.dismiss();
                // Rejecting consent closes the application instead of continuing without it.
                LuBasicApplication.shareInstance().exit();
            }
        });

        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuLog.d(TAG,"accept primary dialog, will check permission");
                dialog.dismiss();
                // The flag is cleared before launching, so the next start skips the dialog and
                // takes the delayed path.
                LuDefaultSetting.setNeedShowPrivacy(m_context, false);

                Intent intent = new Intent(m_context, TabbarMainActivity.class);
                intent.putExtra("devid", pushDevid);
                if (pushSPSFilePath != null)
                    intent.putExtra("spsFilePath", pushSPSFilePath);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                m_context.startActivity(intent);
            }
        });
    }

    private View initDialogView(){
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        LayoutInflater inflater = LayoutInflater.from(this);
        final ViewGroup view = (ViewGroup) (inflater.inflate(R.layout.pri_dialog,null));
        View scrollView = view.findViewById(R.id.scrollView);
        // The scroll area is fixed to half the screen height, for example 960 px on a 1920 px tall
        // display.
        scrollView.getLayoutParams().height = (int) (screenHeight * 0.5);
        scrollView.requestLayout();

        String msg = getString(R.string.lu_privacy_dialog_tip1);
        String service_key = String.format(Locale.ENGLISH, "《%s》", getString(R.string.lu_privacy_dialog_key_service));
        String pri_key = String.format(Locale.ENGLISH, "《%s》", getString(R.string.lu_privacy_dialog_key_privacy));

        SpannableString spannableString = new SpannableString(msg);

        URLSpan clickableSpanService = new URLSpan("")
        {
            @Override
            public void onClick(View widget)
            {
                Intent I= new Intent(m_context, PrivacyActivity.class);
                I.putExtra("type", PrivacyActivity.LuPrivacyActivityType_service);
                startActivity(I);
            }
        };

        URLSpan clickableSpanPri = new URLSpan("")
        {
            @Override
            public void onClick(View widget)
            {
                Intent I= new Intent(m_context, PrivacyActivity.class);
                I.putExtra("type", PrivacyActivity.LuPrivacyActivityType_privacy);
                startActivity(I);
            }
        };

        // lastIndexOf returns -1 when a bracketed key is absent from the translated message, and
        // setSpan then throws. The catch swallows this and the text shows without links. Because
        // both calls share one try, a failure on the service span also skips the privacy span.
        int service_location = msg.lastIndexOf(service_key);
        int pri_location = msg.lastIndexOf(pri_key);

        try {
            spannableString.setSpan(clickableSpanService, service_location, (service_location + service_key.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpanPri, pri_location, (pri_location + pri_key.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        catch (Exception e) {

        }

        TextView textView = view.findViewById(R.id.privacy_textview);
        textView.setText(spannableString);
        // Without LinkMovementMethod the spans would still be drawn, but taps would not reach
        // their onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }
}
