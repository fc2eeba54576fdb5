/*
 * Shows a live camera view with an overlay for editing up to four detection regions.
 * Builder.create() binds the Monitor to the device id and channel, registers it as a listener and
 * opens the video stream. The dismiss listener undoes both steps, so every way of closing the
 * dialog stops the stream. The clear and all buttons act on the overlay, and confirm copies its
 * four rectangles into the detection model before dismissing. reloadData pushes the model's
 * regions into the overlay and requires create() to have run first, because the overlay is looked
 * up there.
 */
package com.zalnelio.mykj.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PeopleDetectInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;

//侦测区域设置
public class LuHumanRegionDialog extends Dialog {


    public LuHumanRegionDialog(Context context) {
        super(context);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //此处可控制出现的位置
        lp.gravity = Gravity.RIGHT;

    }

    public LuHumanRegionDialog(Context context, int theme) {
        super(context, theme);
        // Builder.create uses this constructor and later sets the window gravity to center, which
        // replaces the right alignment set here.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //此处可控制出现的位置
        lp.gravity = Gravity.RIGHT;
    }

    public static class Builder {
        private Context m_context;
        LuCameraModel camModel;
        Monitor mMonitor;
        int channel;
        zalnelio_HumanDetecRegionCoverView mCoverView;
        zalnelio_PeopleDetectInfoModel humanInfoModel;

        public Builder(Context context, zalnelio_PeopleDetectInfoModel model, final LuCameraModel camModel, int channel) {
            this.m_context = context;
            this.humanInfoModel = model;
            this.camModel = camModel;
            this.channel = channel;

        }

        public LuHumanRegionDialog create() {
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LuHumanRegionDialog dialog = new LuHumanRegionDialog(m_context, R.style.MyDialogStyle);

            final View layout = inflater.inflate(R.layout.view_human_region_dialog, null);

            mMonitor = layout.findViewById(R.id.monitor_view);
            mMonitor.setDID(camModel.devId);
            mMonitor.setMchannel(channel);
            {
                DevicesManage.getInstance().regAVListener(camModel.devId, channel, mMonitor);
                // Paired with unregAVListener and closeVideoStream in the dismiss listener below,
                // using the same device id and channel.
                DevicesManage.getInstance().openVideoStream(camModel.devId, "" + channel, "1", null);
            }

            mCoverView = layout.findViewById(R.id.cover_view);

            layout.findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCoverView.clearBtnAction();
                }
            });
            layout.findViewById(R.id.all_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCoverView.allBtnAction();
                }
            });
            layout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Indices 0 to 3 match _max_human_region_count; the dismiss that follows also
                    // triggers the stream teardown in the dismiss listener.
                    humanInfoModel.setRegion(mCoverView.getDrawRect(0),
                            mCoverView.getDrawRect(1),
                            mCoverView.getDrawRect(2),
                            mCoverView.getDrawRect(3));
                    dialog.dismiss();
                }
            });

            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

            // Replaces the content just added, so the inflated layout ends up as the dialog's only
            // content.
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            dialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    LuLog.d("motionregion", "will dismiss....with close video...");

                    DevicesManage.getInstance().unregAVListener(camModel.devId, channel, mMonitor);
                    DevicesManage.getInstance().closeVideoStream(camModel.devId, "" + channel);
                }
            });

            // 获得window窗口的属性
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // 设置窗口宽度为屏幕宽度减去边距
            lp.width = m_context.getResources().getDisplayMetrics().widthPixels - (int) m_context.getResources().getDimension(R.dimen.general_margin_30); // 宽度
            // 设置窗口高度为包裹内容
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  // 高度
            // 设置窗口显示的位置
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);

            return dialog;
        }

        /**
         * Returns this builder; the dialog content always comes from the layout inflated in
         * create.
         */
        public Builder setContentView(View v) {
            return this;
        }

        public void reloadData() { //draw info for view
            // Reads the model's rectangle for each index from 0 to 3 and passes it to the overlay
            // at the same index.
            for (int i = 0; i < _max_human_region_count; i++) {
                RectF regionObj = humanInfoModel.regionForIndex(i);
                mCoverView.setDrawRect(regionObj, i);
            }
        }
    }

    public static final int _max_human_region_count = 4;
}
