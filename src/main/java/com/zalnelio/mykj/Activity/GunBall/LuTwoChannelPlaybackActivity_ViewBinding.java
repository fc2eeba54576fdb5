/*
 * Finds the playback activity's views in a layout tree, assigns them to its fields, and connects
 * four clickable views to its back, date, previous and next actions. Every lookup is required, so
 * a missing view or a view of the wrong type stops construction with an exception. Each view that
 * gets a listener is also kept in a private field, so that unbind can detach the listener after
 * the activity's own fields are nulled. unbind clears the target first and throws
 * IllegalStateException if called a second time.
 */
package com.zalnelio.mykj.Activity.GunBall;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuTwoChannelPlaybackActivity_ViewBinding implements Unbinder {
  private LuTwoChannelPlaybackActivity target;

  private View view7f080084;

  /**
   * Holds the tv_date view, which is both an activity field and a click target.
   */
  private View view7f080396;

  /**
   * Holds btn_prev and btn_next, which the activity never stores; these two fields are the only
   * references used to clear their listeners.
   */
  private View view7f080090;

  private View view7f08008e;

  /**
   * Uses the decor view as the search root, so this must run after the activity has set its
   * content view.
   */
  public LuTwoChannelPlaybackActivity_ViewBinding(LuTwoChannelPlaybackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuTwoChannelPlaybackActivity_ViewBinding(final LuTwoChannelPlaybackActivity target,
      View source) {
    this.target = target;

    View view;
    target.ll_tool = Utils.findRequiredViewAsType(source, R.id.ll_tool, "field 'll_tool'", RelativeLayout.class);
    target.ll_land_tool = Utils.findRequiredViewAsType(source, R.id.ll_land_tool, "field 'll_land_tool'", RelativeLayout.class);
    target.mConstraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'mConstraintLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'backBtnAction'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", ImageButton.class);
    view7f080084 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backBtnAction(p0);
      }
    });
    target.card_gun = Utils.findRequiredViewAsType(source, R.id.card_gun, "field 'card_gun'", CardView.class);
    target.card_ball = Utils.findRequiredViewAsType(source, R.id.card_ball, "field 'card_ball'", CardView.class);
    target.popupLayout = Utils.findRequiredViewAsType(source, R.id.popup_layout, "field 'popupLayout'", RelativeLayout.class);
    target.ruler_layout = Utils.findRequiredViewAsType(source, R.id.ruler_layout, "field 'ruler_layout'", RelativeLayout.class);
    // The same view is fetched once, cast for the field and then given the listener, so the field
    // and the click source are one object.
    view = Utils.findRequiredView(source, R.id.tv_date, "field 'tv_date' and method 'dateBtnAction'");
    target.tv_date = Utils.castView(view, R.id.tv_date, "field 'tv_date'", TextView.class);
    view7f080396 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dateBtnAction(p0);
      }
    });
    // The quoted text names only the method because no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.btn_prev, "method 'prevBtnAction'");
    view7f080090 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.prevBtnAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'nextBtnAction'");
    view7f08008e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextBtnAction(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LuTwoChannelPlaybackActivity target = this.target;
    // A second unbind finds target already null and throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_tool = null;
    target.ll_land_tool = null;
    target.mConstraintLayout = null;
    target.btn_back = null;
    target.card_gun = null;
    target.card_ball = null;
    target.popupLayout = null;
    target.ruler_layout = null;
    target.tv_date = null;

    // Detaching each listener breaks the link from the views back to the activity, including for
    // the two buttons that have no field in the activity.
    view7f080084.setOnClickListener(null);
    view7f080084 = null;
    view7f080396.setOnClickListener(null);
    view7f080396 = null;
    view7f080090.setOnClickListener(null);
    view7f080090 = null;
    view7f08008e.setOnClickListener(null);
    view7f08008e = null;
  }
}
