/*
 * Shows a device's temporary password. The "secret" string extra is sent to
 * LuDataCenter.queryTempPasswordBySecret on a background AsyncTask, while mDialog shows a loading
 * indicator. The "msg" field of the returned JSON is shown and kept in mPassword, and the copy
 * action puts that value on the clipboard, then finishes the activity once the user confirms the
 * dialog.
 */
package com.zalnelio.mykj.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LuDeviceTempPasswordActivity extends LuBasicActivity {
    /**
     * Hides the TAG field of LuBasicActivity, so logging in this class always uses this fixed
     * name.
     */
    private final String TAG = "LuDeviceTempPasswordActivity";
    @BindView(R.id.secret_textview)
    TextView mSecretTextview;

    private Context mContext = null;

    /**
     * Empty until a query succeeds, so copying before then puts an empty string on the clipboard.
     */
    String mPassword = "";

    @Override
    protected int getContentView() {
        return R.layout.activity_device_temp_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the custom action bar, which LuBasicActivity registers this activity with so its
        // back button calls willReturnBack.
        applayCustomActionBar(getString(R.string.temp_device_password_title));

        //适配刘海屏
        NotchScreenManager.getInstance().setDisplayInNotch(this);

        translucentStatusBar();

        setupSubviews();

        Intent intent = getIntent();
        final String secretCode = intent.getStringExtra("secret");
        // With no secret, no query runs: the loading dialog never appears and the text view keeps
        // its layout content.
        if (null == secretCode)
            return;

        new AsyncTask<Void, Void, JSONObject>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the UI thread before the query starts, and closed in onPostExecute
                // whatever the result.
                mDialog.showLoad(m_context, null, 0, -1L, null);
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                // Runs off the UI thread; only this call may block on the network or data layer.
                return LuDataCenter.getInstance().queryTempPasswordBySecret(secretCode);
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                mDialog.close();
                // A null result, a missing "msg" key or a JSONException all fall through to the
                // failure toast; only success returns early.
                if (null != jsonObject && jsonObject.has("msg")) {
                    try {
                        mPassword = jsonObject.getString("msg");
                        mSecretTextview.setText(mPassword);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showMessage(m_context, getString(R.string.temp_device_password_failed));
            }
        }.execute();
    }

    @Override
    public void setupSubviews() {
    }

    public void copyBtnAction(View view)
    {
        ClipboardManager cmb = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", mPassword);
        // The copied text is mPassword as it stands when the button is pressed.
        cmb.setPrimaryClip(mClipData);

        LuUtils.showOnlyOKDialog(m_context, null, getString(R.string.temp_device_password_copy_ok), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                // The activity closes only after the user presses OK in the confirmation dialog.
                finish();
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }
}
