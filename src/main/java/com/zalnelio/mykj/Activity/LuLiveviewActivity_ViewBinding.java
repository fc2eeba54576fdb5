/*
 * Wires LuLiveviewActivity's view fields to their ids in the layout and attaches four click
 * handlers: live view, playback, speed and full screen. Each handler is a
 * DebouncingOnClickListener that forwards the clicked view to the matching activity method. The
 * clickable views are also kept in view to view4, so unbind can detach their listeners after
 * clearing the activity's fields.
 */
package com.zalnelio.mykj.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.DisplayManager.LuDisplayManager;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuLiveBottomView;
import com.zalnelio.mykj.View.LuPTZToolView;

public class LuLiveviewActivity_ViewBinding implements Unbinder {
  private LuLiveviewActivity target;

  /**
   * view, view2, view3 and view4 hold the live-view, playback, speed and full-screen buttons for
   * unbind.
   */
  private View view;

  private View view2;

  private View view3;

  private View view4;

  public LuLiveviewActivity_ViewBinding(LuLiveviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuLiveviewActivity_ViewBinding(final LuLiveviewActivity target, View source) {
    this.target = target;

    // A local view that shadows the field and is reused for each clickable lookup; the field
    // copies are set explicitly through this.
    View view;
    target.toolLayout = Utils.findRequiredViewAsType(source, R.id.top_tool_layout, "field 'toolLayout'", LuPTZToolView.class);
    // Missing ids or wrong types make these lookups throw, so the layout must contain every listed
    // view.
    view = Utils.findRequiredView(source, R.id.segment_liveview_btn, "field 'segmentLiveviewBtn' and method 'liveviewAction'");
    target.segmentLiveviewBtn = view;
    this.view = view;
    // Debouncing drops further clicks that arrive before the main thread handles the next event,
    // so a double tap calls liveviewAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.liveviewAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.segment_playback_btn, "field 'segmentPlaybackBtn' and method 'playbackAction'");
    target.segmentPlaybackBtn = view;
    this.view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playbackAction(p0);
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", LuLiveBottomView.class);
    target.mDispLayout = Utils.findRequiredViewAsType(source, R.id.display_layout, "field 'mDispLayout'", LuDisplayManager.class);
    target.speakImgView = Utils.findRequiredViewAsType(source, R.id.speak_imgview, "field 'speakImgView'", ImageView.class);
    target.popupLayout = Utils.findRequiredViewAsType(source, R.id.popup_layout, "field 'popupLayout'", RelativeLayout.class);
    target.rulerLayout = Utils.findRequiredViewAsType(source, R.id.ruler_layout, "field 'rulerLayout'", RelativeLayout.class);
    target.playbackLayout = Utils.findRequiredViewAsType(source, R.id.playback_layout, "field 'playbackLayout'", RelativeLayout.class);
    target.mConstraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'mConstraintLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_speed, "field 'rl_speed' and method 'speedBtnAction'");
    // The speed view is fetched once as a plain View for the listener and also cast to
    // RelativeLayout for the field.
    target.rl_speed = Utils.castView(view, R.id.rl_speed, "field 'rl_speed'", RelativeLayout.class);
    this.view3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.speedBtnAction(p0);
      }
    });
    target.tv_speed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'tv_speed'", TextView.class);
    // The full-screen button gets a listener but no field on the activity.
    view = Utils.findRequiredView(source, R.id.fullscreen_btn, "method 'fullscreenBtnAction'");
    this.view4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fullscreenBtnAction(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LuLiveviewActivity target = this.target;
    // Calling unbind twice throws instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolLayout = null;
    target.segmentLiveviewBtn = null;
    target.segmentPlaybackBtn = null;
    target.bottomLayout = null;
    target.mDispLayout = null;
    target.speakImgView = null;
    target.popupLayout = null;
    target.rulerLayout = null;
    target.playbackLayout = null;
    target.mConstraintLayout = null;
    target.rl_speed = null;
    target.tv_speed = null;

    // Listeners are removed so the views no longer hold the activity through the anonymous
    // handlers.
    view.setOnClickListener(null);
    view = null;
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
    view4.setOnClickListener(null);
    view4 = null;
  }
}
