/*
 * Lets the user draw the motion-detection polygon over the camera's live video. The static
 * polygonCfgModel must be set before launch, as LuPIRDetectConfigActivity does, because
 * setupSubviews reads it right away. setupSubviews registers the monitor and opens the stream;
 * saving and going back both unregister the monitor and close the stream. Saving changes only the
 * in-memory model, and the device write happens in the calling screen's PUT requests.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PolygonConfigModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuPolygonAreaCoverView;
import com.smarx.notchlib.NotchScreenManager;

import java.util.List;

public class LuPolygonAreaActivity extends LuBasicActivity {
    @BindView(R.id.cover_view) LuPolygonAreaCoverView coverView = null;
    @BindView(R.id.monitor_view) Monitor mMonitor;
    public LuCameraModel mCamModel = null;
    /**
     * A static handoff from the caller; this screen reads and writes that same object.
     */
    public static zalnelio_PolygonConfigModel polygonCfgModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.applayCustomActionBar(this.getString(R.string.device_setting_alarm_motion_area));

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        String devid = this.getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);
        this.setupSubviews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_polygon_area;
    }

    @Override
    public void willReturnBack() {
        // Teardown follows setupSubviews in reverse: the listener is removed, then the stream is
        // closed.
        DevicesManage.getInstance().unregAVListener(mCamModel.devId, 0, mMonitor);
        DevicesManage.getInstance().closeVideoStream(mCamModel.devId, "0");
        super.willReturnBack();
    }

    /*
     ***************************************************************
     * 方  法:  setupSubviews
     * 功  能:  设置子视图界面
     * 参  数:  无
     * 返回值:  void
     * 备  注:
     ***************************************************************
     */
    @Override
    public void setupSubviews() {
        // Starts the overlay from the model's current points.
        coverView.setPolygonPoints(polygonCfgModel.polygonPoints());

        // The monitor gets the camera id and channel 0 before it is registered, so the stream
        // opened next has a target.
        mMonitor.setDID(mCamModel.devId);
        mMonitor.setMchannel(0);
        DevicesManage.getInstance().regAVListener(mCamModel.devId, 0, mMonitor);
        DevicesManage.getInstance().openVideoStream(mCamModel.devId, "0", "1", null);
    }

    @OnClick(R.id.save_btn)
    public void saveBtnAction(View view) {
        // When savePoints returns null, nothing is stored and the screen stays open.
        List<Point> points = coverView.savePoints();
        if (points != null) {
            polygonCfgModel.setPolygonPoints(points);
            DevicesManage.getInstance().unregAVListener(mCamModel.devId, 0, mMonitor);
            DevicesManage.getInstance().closeVideoStream(mCamModel.devId, "0");
            this.finish();
        }
    }

    @OnClick(R.id.clear_btn)
    public void clearBtnAction(View view) {
        // Only the overlay is reset; the model keeps its points until a successful save.
        coverView.setDefaultPolygon(0);
    }
}
