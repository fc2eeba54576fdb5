/*
 * Shows one camera's live video under an overlay of four mosaic regions, with an on/off switch,
 * and loads and saves both through device commands. It follows the same flow as the image quality
 * screen: a GET of /Pictures/1/Mosaic on the first resume, then a "Mosaic" reply that fills
 * mosaicModel, after which reloadData sets the switch icon and draws the regions. The switch and
 * the clear/all buttons change only local state. willEnterEditMode copies the four drawn
 * rectangles into the model and sends the PUT, whose "ResponseStatus" reply closes the dialog and
 * reports the result.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PictureMosaicModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.zalnelio_HumanDetecRegionCoverView;
import com.smarx.notchlib.NotchScreenManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LuMosaicActivity extends LuBasicActivity implements LuDataCenter.LuDataCenterInterface{

    @BindView(R.id.switcher_button) ImageButton switcherBtn;
    @BindView(R.id.cover_view) zalnelio_HumanDetecRegionCoverView mCoverView;
    @BindView(R.id.clear_button) Button   clearBtn;
    @BindView(R.id.all_button) Button allBtn;


    @BindView(R.id.monitor_view) Monitor mMonitor;

    /**
     * Holds the enable flag and the four region rectangles that are read from and written to the
     * device.
     */
    zalnelio_PictureMosaicModel mosaicModel;
    public LuCameraModel mCamModel = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_mosaic));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
        //刘海屏
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        //沉浸式状态栏
        translucentStatusBar();
        String devid = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);
        mosaicModel = new zalnelio_PictureMosaicModel(m_context);
        // Unlike the image quality screen, nothing is drawn from the model here; drawing waits for
        // the "Mosaic" reply.
        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LuDataCenter.getInstance().setInterface(this);
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            mDialog.showLoad(m_context, this, 0, -1, null,true);
            loadDeviceInfo();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void willReturnBack() {
        LuDataCenter.getInstance().setInterface(null);
        DevicesManage.getInstance().unregAVListener(mCamModel.devId, 0, mMonitor);
        DevicesManage.getInstance().closeVideoStream(mCamModel.devId, "0");
        super.willReturnBack();
    }
    @Override
    protected int getContentView() {
        return R.layout.activity_lu_mosaic_setting;
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        mMonitor.setDID(mCamModel.devId);
        mMonitor.setMchannel(0);
        DevicesManage.getInstance().regAVListener(mCamModel.devId, 0, mMonitor);
        DevicesManage.getInstance().openVideoStream(mCamModel.devId, "0","1",null);
    }

    private void reloadData(){
        switcherBtn.setImageResource(mosaicModel.enable() ? R.mipmap.switcher_kai:R.mipmap.switcher_guan);
        // There are always four regions, indices 0 to 3, which match the four getDrawRect calls in
        // willEnterEditMode.
        for (int i=0;i<4;i++) {
            RectF rect = mosaicModel.regionForIndex(i);
            mCoverView.setDrawRect(rect,i);
        }
    }
    public void loadDeviceInfo(){
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Pictures/1/Mosaic", "");
    }
    @Override
    public void onLuDialogManuleCancel(int index) {
        willReturnBack();
    }
    @Override
    public void didReceiveNotificationForName(String name, String dev, JSONObject capacityEx) {
        if (!dev.equals(mCamModel.devId)) {
            return;
        }
        LuLog.d(TAG, "name: " + name + " capacity: " + capacityEx);
        if (name.equals("Mosaic")) {
            try {
                mosaicModel.setMosaicInfo(capacityEx.getString("xml"), capacityEx.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs even after a JSONException, drawing whatever the model currently holds.
            reloadData();
            mDialog.close();
        } else if (name.equals("ResponseStatus")) {
            try {
                JSONObject capacity = capacityEx.getJSONObject("capacity");
                String requestURL = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");
                // Both checks are needed so that replies to other /Pictures/ requests do not close
                // this dialog or show a message.
                if (requestURL.startsWith("/Pictures/") && requestURL.endsWith("/Mosaic")){
                    mDialog.close();
                    if (statusCode.equals("0")){
                        showMessage(m_context, R.string.global_save_succeed);
                    }
                    else {
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.switcher_button)
    public void switcherBtnAction(View sender) {
        // Only the model and the icon change; the new flag reaches the device with the next save.
        boolean enable = !mosaicModel.enable();
        mosaicModel.setEnable(enable);
        switcherBtn.setImageResource(enable ? R.mipmap.switcher_kai : R.mipmap.switcher_guan);
    }
    @OnClick(R.id.clear_button)
    public void clearBtnAction(View sender) {
        // Clear and all act only on the overlay, and the model picks up the result when
        // willEnterEditMode reads the rectangles.
        mCoverView.clearBtnAction();
    }
    @OnClick(R.id.all_button)
    public void allBtnAction(View sender) {
        mCoverView.allBtnAction();
    }
    @Override
    public void willEnterEditMode(boolean isEdting) {
        mosaicModel.setRegion(mCoverView.getDrawRect(0),mCoverView.getDrawRect(1),
                mCoverView.getDrawRect(2),mCoverView.getDrawRect(3));
        mDialog.showLoad(m_context, null, 0, -1, null);
        // Same request shape as the image settings: method line, blank line, then the serialized
        // model.
        String request = "PUT /Pictures/1/Mosaic\r\n\r\n" + mosaicModel.saveParam() ;
        DevicesManage.getInstance().cmd902(mCamModel.devId, request, "");

    }
}
