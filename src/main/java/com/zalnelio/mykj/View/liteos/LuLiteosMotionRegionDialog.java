/*
 * Builds a dialog that shows a camera's live video under a 32 by 18 grid on which the user marks
 * motion detection cells. create() registers the monitor view for the device's video and opens the
 * stream on a background thread, and the dismiss listener undoes both. Cells change by tapping one
 * cell or by drawing a rectangle on the cover view, which maps pixel edges to cell ranges; the
 * clear and select-all buttons reset the whole grid. The grid state is held by the adapter, seeded
 * from the Builder's roi list, and confirming only notifies the caller's interface before closing.
 */
package com.zalnelio.mykj.View.liteos;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Adapter.LuLiteosMotionRegionGridAdapter;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.View.zalnelio_LiteosCoverView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class LuLiteosMotionRegionDialog extends Dialog
{
    /**
     * Both constructors set right gravity on the window; create() later sets it to center.
     */
    public LuLiteosMotionRegionDialog(Context context) {
        super(context);
        getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    public LuLiteosMotionRegionDialog(Context context, int theme) {
        super(context, theme);
        getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    public static class Builder {
        private Context m_context;
        GridView mGirdView;
        LuLiteosMotionRegionGridAdapter mGridAdp;
        Monitor mMonitor;
        zalnelio_LiteosCoverView cover_view;
        LuCameraModel camModel;
        int loginHander;
        ArrayList<Integer> aiDetRoi;
        LuLiteosMotionRegionDialogInterface mInterface;

        /**
         * Keeps the inputs for create(): roi seeds the grid adapter, and handler is the login
         * handle used to open the stream.
         */
        public Builder(Context context, ArrayList<Integer> roi, int handler, LuCameraModel cam, LuLiteosMotionRegionDialogInterface inter) {
            this.m_context = context;
            this.camModel = cam;
            this.loginHander = handler;
            this.aiDetRoi = roi;
            mInterface = inter;
        }

        @SuppressLint("ClickableViewAccessibility")
        public LuLiteosMotionRegionDialog create() {

            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final LuLiteosMotionRegionDialog dialog = new LuLiteosMotionRegionDialog(m_context, R.style.MyDialogStyle);
            View myview = inflater.inflate(R.layout.view_liteos_motion_region_dialog, null);
            mMonitor = myview.findViewById(R.id.monitor_view);
            mMonitor.setDID(camModel.devId);
            mMonitor.setMchannel(0);
            // The monitor is registered as the video receiver before the stream opens, and it is
            // unregistered in the dismiss listener below.
            DevicesManage.getInstance().regAVListener(camModel.devId, (byte) 0, mMonitor);
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Opening the stream runs off the UI thread and nothing waits for it, so the
                    // dialog can show before video arrives.
                    DevicesManage.getInstance().easyCamOpenStream(loginHander, camModel.devId, 1, 1);
                }
            })).start();

            mGirdView = myview.findViewById(R.id.girdview);
            mGridAdp = new LuLiteosMotionRegionGridAdapter(m_context);
            mGirdView.setAdapter(mGridAdp);
            mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Each item map carries its row and colum; a tap flips only that one cell.
                    Map<String, Object> info = (Map<String, Object>) mGridAdp.getItem(position);
                    boolean bCurrentSelect = mGridAdp.isSelectRegionForRow((Integer)info.get("row"), (Integer)info.get("colum"));

                    mGridAdp.selectRegion(!bCurrentSelect, (Integer)info.get("row"), (Integer)info.get("colum"));
                    mGridAdp.notifyDataSetChanged();
                }
            });

            // Seeds the grid selection from the roi list after the adapter is attached.
            mGridAdp.init(aiDetRoi);

            cover_view = myview.findViewById(R.id.cover_view);
            cover_view.callback = new zalnelio_LiteosCoverView.zalnelio_LiteosCoverViewInterface() {
                @Override
                public void didSelectRect(RectF rect) {
                    LuLog.e("LiteosCoverView", " width = " + mGirdView.getWidth() + " height = " + mGirdView.getHeight());
                    // The grid is split into 32 columns by 18 rows of its current pixel size; for
                    // example, a 640 by 360 grid gives 20 px cells both ways.
                    float cell_width = mGirdView.getWidth() / 32.0f;
                    float cell_height = mGirdView.getHeight() / 18.0f;
                    float left_f = rect.left / cell_width;
                    float top_f = rect.top / cell_height;
                    float right_f = rect.right / cell_width;
                    float bottom_f = rect.bottom / cell_height;
                    LuLog.e("LiteosCoverView", "cellWidth = " + cell_width + " cellHeight = " + cell_height
                            + " beginColum = " + left_f
                            + " beginRow = " + top_f
                            + " endColum" + right_f
                            + " endRow = " + bottom_f);

                    int left = (int)left_f;
                    int top = (int)top_f;
                    int right = (int)right_f;
                    int bottom = (int)bottom_f;

                    // Start edges always take the cell they fall in; end edges round up only when
                    // their fraction exceeds 0.1. With 20 px cells, a
                    // rect from x=45 to x=110 gives 2.25→3 and 5.5→6, covering column indices 2 to
                    // 5.
                    left += 1;
                    top += 1;
                    right += (right_f - right) * 10 > 1 ? 1 : 0;
                    bottom += (bottom_f - bottom) * 10 > 1 ? 1 : 0;

                    // Edges stay 1-based here and are clamped to the grid: start edges to at least
                    // 1, end edges to at most 32 columns and 18 rows.
                    left = left <= 0 ? 1 : left;
                    top = top <= 0 ? 1 : top;
                    right = right > 32 ? 32 : right;
                    bottom = bottom > 18 ? 18 : bottom;

                    LuLog.i("LiteosCoverView", String.format(Locale.ENGLISH, "(%d, %d), (%d, %d)", top, left, bottom, right));

                    // The rectangle's top-left cell decides the action: if it is already selected
                    // the whole range is cleared, otherwise the whole range is selected. For
                    // example, 1-based top 1, left 3, bottom 2, right 6 covers rows 0 to 1 and
                    // columns 2 to 5, which is eight cells.
                    boolean curSelected = mGridAdp.isSelectRegionForRow(top - 1, left - 1);
                    for (int rr = top - 1; rr < bottom; rr++) {
                        for (int cc = left - 1; cc < right; cc++) {
                            mGridAdp.selectRegion(!curSelected, rr, cc);
                        }
                    }

                    mGridAdp.notifyDataSetChanged();

                }
            };

            /**
             * 置空
             */
            myview.findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGridAdp.selectAllRegion(false);
                    mGridAdp.notifyDataSetChanged();
                }
            });

            /**
             * 全选
             */
            myview.findViewById(R.id.all_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGridAdp.selectAllRegion(true);
                    mGridAdp.notifyDataSetChanged();
                }
            });

            // The callback runs before dismiss, so it fires while the video stream is still open.
            myview.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInterface != null)
                        mInterface.confirmAction();

                    dialog.dismiss();
                }
            });

            dialog.addContentView(myview, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(myview);
            dialog.setCanceledOnTouchOutside(true);  // 设置为TRUE后点击空白处会关闭，设置为FALSE点击空白处不会关闭
            dialog.setCancelable(true);

            // Cancelling by an outside touch or back also ends in dismiss, so this releases the
            // listener and stream opened in create() on those paths too.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    LuLog.d("motionregion", "will dismiss....with close video...");
                    DevicesManage.getInstance().unregAVListener(camModel.devId, (byte) 0, mMonitor);
                    DevicesManage.getInstance().easyCamCloseStream(camModel.devId);
                }
            });

            Window dialogWindow = dialog.getWindow();

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            // Width is the screen width less the general_margin_30 dimension, leaving that much
            // total side space around the centered dialog; height follows the content.
            lp.width = m_context.getResources().getDisplayMetrics().widthPixels - (int)m_context.getResources().getDimension(R.dimen.general_margin_30);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);


            return dialog;

        }

        public Builder setContentView(View v) {
            return this;
        }
    }

    /**
     * Implemented by the caller to react when the user confirms the grid.
     */
    public interface LuLiteosMotionRegionDialogInterface{
        public void confirmAction();
    }
}
