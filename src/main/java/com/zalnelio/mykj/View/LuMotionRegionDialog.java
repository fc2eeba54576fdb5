/*
 * Shows a live video view of one camera channel above a grid of motion-detection regions, and lets
 * the user toggle regions directly in the caller's alarm model. create() registers the monitor
 * view as the audio/video listener and opens the channel's stream. The dismiss listener undoes
 * both, so every way of closing the dialog also closes the stream. Grid taps and the All/Clear
 * buttons write into alarmInfoModel, then refresh the adapter so the cells redraw. Confirm only
 * dismisses, because the changes are already in the model.
 */
package com.zalnelio.mykj.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Adapter.LuMotionRegionGridAdapter;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_AlarmInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;

import java.util.Map;

public class LuMotionRegionDialog extends Dialog {

    public LuMotionRegionDialog(Context context) {
        super(context);
        // Gravity is written into the window's attribute object here; create() later sets CENTER
        // gravity on the same window.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.RIGHT;
    }


    public LuMotionRegionDialog(Context context, int themeResId) {
        super(context, themeResId);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.RIGHT;
    }

    /**
     * Holds the device model, channel and alarm model. Each call to create() builds a new dialog
     * and opens a new video stream for that device and channel.
     */
    public static class Builder {

        private Context m_context;

        Monitor mMonitor;



        /**
         * Only stores references: alarmInfoModel is the caller's object and is edited in place,
         * with no result callback.
         */
        public Builder(Context context, zalnelio_AlarmInfoModel alarmInfoModel, LuCameraModel model, int channel) {
            this.m_context = context;
            this.alarmInfoModel = alarmInfoModel;
            this.camModel = model;
            this.channel = channel;
        }


        int channel;
        LuCameraModel camModel;
        zalnelio_AlarmInfoModel alarmInfoModel;

        GridView mGirdView;
        LuMotionRegionGridAdapter mGridAdp;


        public LuMotionRegionDialog create() {

            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final LuMotionRegionDialog dialog = new LuMotionRegionDialog(m_context, R.style.MyDialogStyle);
            View layout = inflater.inflate(R.layout.view_motion_region_dialog, null);



            mMonitor = layout.findViewById(R.id.monitor_view);
            mMonitor.setDID(camModel.devId);
            mMonitor.setMchannel(channel);
            // The monitor is registered before the stream is opened, and the dismiss listener
            // unregisters it with the same devId and channel.
            DevicesManage.getInstance().regAVListener(camModel.devId, channel, mMonitor);


            // The channel goes over as a string by concatenation, e.g. channel 1 becomes "1". The
            // remaining "1" and null arguments are passed unchanged.
            DevicesManage.getInstance().openVideoStream(camModel.devId, ""+channel, "1", null);



            mGirdView = layout.findViewById(R.id.girdview);

            mGridAdp = new LuMotionRegionGridAdapter(m_context);

            mGirdView.setAdapter(mGridAdp);


            mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each adapter item is a Map whose "row" and "colum" entries are unboxed by
                    // the int casts. A missing entry throws NullPointerException, and a
                    // non-Integer value throws ClassCastException.
                    Map itemMap = (Map)mGridAdp.getItem(position);
                    boolean isSelect = alarmInfoModel.isSelectRegionForRow((int)itemMap.get("row"), (int)itemMap.get("colum"));
                    // Toggles the cell: if region (2,3) is currently selected, this calls
                    // selectRegion(false, 2, 3), and the other way round.
                    alarmInfoModel.selectRegion(!isSelect, (int)itemMap.get("row"), (int)itemMap.get("colum"));
                    mGridAdp.notifyDataSetChanged();
                }
            });

            // The adapter gets the same model object that the click handlers change, so
            // notifyDataSetChanged redraws cells from the updated selection.
            mGridAdp.init(alarmInfoModel);


            layout.findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alarmInfoModel.selectAllRegion(false);
                    mGridAdp.notifyDataSetChanged();
                }
            });

            layout.findViewById(R.id.all_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alarmInfoModel.selectAllRegion(true);
                    mGridAdp.notifyDataSetChanged();
                }
            });



            layout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing here, by touching outside or by back all reach the dismiss
                    // listener below, because cancelling a Dialog also dismisses it.
                    dialog.dismiss();
                }
            });



            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);


            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LuLog.d("motionregion", "will dismiss....with close video...");
                    // Unregistering comes before closing the stream so the monitor stops taking
                    // frames from the channel first.
                    DevicesManage.getInstance().unregAVListener(camModel.devId, channel, mMonitor);
                    DevicesManage.getInstance().closeVideoStream(camModel.devId, ""+channel);
                }
            });

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Width is screen width minus the general_margin_30 dimension in pixels. For example,
            // 1080 px minus a 90.0 px dimension gives 990, and any fraction is truncated by the
            // int cast.
            lp.width = m_context.getResources().getDisplayMetrics().widthPixels-(int)m_context.getResources().getDimension(R.dimen.general_margin_30);


            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);


            return dialog;
        }

        /**
         * Returns the builder without using the view. create() always inflates its own layout.
         */
        public Builder setContentView(View view) {
            return this;
        }
    }


}
