/*
 * Connects the live view screen's layout to LuLiteosLiveviewActivity. It assigns seven view
 * fields: the display layout, bitrate, fps and battery labels, the battery progress bar, the top
 * toolbar and the constraint layout. It also attaches click handlers to nine buttons: snapshot,
 * record, audibute, resolution, listen, ptz, LED, reject and accept. Each clicked view is kept in
 * its own field so that unbind can detach its listener. unbind nulls the activity's fields,
 * removes every listener and drops the stored views, which lets the activity and its views be
 * released.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.DisplayManager.LuDisplayManager;
import com.zalnelio.mykj.R;

public class LuLiteosLiveviewActivity_ViewBinding implements Unbinder {
  private LuLiteosLiveviewActivity target;

  /**
   * Each of these view fields holds one clicked button, kept only so that unbind can remove its
   * listener.
   */
  private View view7f0801be;

  private View view7f0801b9;

  private View view7f0801a4;

  private View view7f0801ba;

  private View view7f0801ad;

  private View view7f0801b6;

  private View view7f0801ac;

  private View view7f080092;

  private View view7f080082;

  public LuLiteosLiveviewActivity_ViewBinding(LuLiteosLiveviewActivity target) {
    // Binds against the window's decor view, the root that contains the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosLiveviewActivity_ViewBinding(final LuLiteosLiveviewActivity target, View source) {
    this.target = target;

    // One local variable is reused for each button lookup before it is stored in its own field.
    View view;
    // findRequiredViewAsType throws if the id is absent or the view is of another type, so the
    // layout must contain all of these views.
    target.mDispLayout = Utils.findRequiredViewAsType(source, R.id.display_layout, "field 'mDispLayout'", LuDisplayManager.class);
    target.tv_bitrate = Utils.findRequiredViewAsType(source, R.id.tv_bitrate, "field 'tv_bitrate'", TextView.class);
    target.tv_fps = Utils.findRequiredViewAsType(source, R.id.tv_fps, "field 'tv_fps'", TextView.class);
    target.tv_battery = Utils.findRequiredViewAsType(source, R.id.tv_battery, "field 'tv_battery'", TextView.class);
    target.progress_battery = Utils.findRequiredViewAsType(source, R.id.progress_battery, "field 'progress_battery'", ProgressBar.class);
    target.ll_top_tool = Utils.findRequiredViewAsType(source, R.id.ll_top_tool, "field 'll_top_tool'", LinearLayout.class);
    target.mConstraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'mConstraintLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_snap, "method 'snapBtnAction'");
    view7f0801be = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run its next
    // posted task, so a quick double tap calls the handler only once. It is shared across all
    // debounced buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.snapBtnAction(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_record, "method 'recordBtnAction'");
    view7f0801b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.recordBtnAction(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_audibute, "method 'audibuteBtnAction'");
    view7f0801a4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.audibuteBtnAction(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_resolution, "method 'resBtnAction'");
    view7f0801ba = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.resBtnAction(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_listen, "method 'listenBtnAction'");
    view7f0801ad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.listenBtnAction(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ptz, "method 'ptzBtnAction'");
    view7f0801b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.ptzBtnAction(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_led, "method 'ledBtnAction'");
    view7f0801ac = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.ledBtnAction(clickedView);
      }
    });
    // The reject and accept buttons forward to rejectBtnAction and acceptBtnAction like the
    // toolbar buttons do.
    view = Utils.findRequiredView(source, R.id.btn_reject, "method 'rejectBtnAction'");
    view7f080092 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.rejectBtnAction(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_accept, "method 'acceptBtnAction'");
    view7f080082 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.acceptBtnAction(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    LuLiteosLiveviewActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDispLayout = null;
    target.tv_bitrate = null;
    target.tv_fps = null;
    target.tv_battery = null;
    target.progress_battery = null;
    target.ll_top_tool = null;
    target.mConstraintLayout = null;

    // Removing each listener drops its reference to the activity before the stored view is
    // released.
    view7f0801be.setOnClickListener(null);
    view7f0801be = null;
    view7f0801b9.setOnClickListener(null);
    view7f0801b9 = null;
    view7f0801a4.setOnClickListener(null);
    view7f0801a4 = null;
    view7f0801ba.setOnClickListener(null);
    view7f0801ba = null;
    view7f0801ad.setOnClickListener(null);
    view7f0801ad = null;
    view7f0801b6.setOnClickListener(null);
    view7f0801b6 = null;
    view7f0801ac.setOnClickListener(null);
    view7f0801ac = null;
    view7f080092.setOnClickListener(null);
    view7f080092 = null;
    view7f080082.setOnClickListener(null);
    view7f080082 = null;
  }
}
