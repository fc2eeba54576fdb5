/*
 * Finds the live view activity's views in a layout tree, stores them in the activity's fields, and
 * wires three click handlers to its action methods. The one-argument constructor searches from the
 * window's decor view, so the content view must already be set. A missing view or a view of the
 * wrong type makes construction throw. Each clickable view is also kept in its own field here, so
 * unbind can detach its listener after the activity's fields are cleared. unbind may run once; a
 * second call throws IllegalStateException.
 */
package com.zalnelio.mykj.Activity.GunBall;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.DisplayManager.LuDisplayView;
import com.zalnelio.mykj.R;

public class LuTwoChannelLiveviewActivity_ViewBinding implements Unbinder {
  private LuTwoChannelLiveviewActivity target;

  /**
   * Holds the tv_resolution view so unbind can remove its listener without going through the
   * activity.
   */
  private View view7f0803b0;

  private View view7f08008c;

  private View view7f080084;

  public LuTwoChannelLiveviewActivity_ViewBinding(LuTwoChannelLiveviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The target is final so the anonymous listeners can call its action methods.
   */
  public LuTwoChannelLiveviewActivity_ViewBinding(final LuTwoChannelLiveviewActivity target,
      View source) {
    this.target = target;

    View view;
    target.display_layout_gun = Utils.findRequiredViewAsType(source, R.id.display_layout_gun, "field 'display_layout_gun'", LuDisplayView.class);
    target.display_layout_ball = Utils.findRequiredViewAsType(source, R.id.display_layout_ball, "field 'display_layout_ball'", LuDisplayView.class);
    // The quoted text is used only in the error message when the view is missing, and it names
    // both the field and the handler method that depend on the view.
    view = Utils.findRequiredView(source, R.id.tv_resolution, "field 'tv_resolution' and method 'resBtnAction'");
    target.tv_resolution = Utils.castView(view, R.id.tv_resolution, "field 'tv_resolution'", TextView.class);
    view7f0803b0 = view;
    // The debouncing listener ignores a further click that arrives before the previous one has
    // been handled, so a quick double tap runs resBtnAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resBtnAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_led, "field 'btn_led' and method 'ledBtnAction'");
    target.btn_led = Utils.castView(view, R.id.btn_led, "field 'btn_led'", ImageButton.class);
    view7f08008c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ledBtnAction(p0);
      }
    });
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
    target.speakImgView = Utils.findRequiredViewAsType(source, R.id.speak_imgview, "field 'speakImgView'", ImageView.class);
  }

  @Override
  public void unbind() {
    LuTwoChannelLiveviewActivity target = this.target;
    // Clearing target first makes any later call fail here instead of dereferencing fields that
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.display_layout_gun = null;
    target.display_layout_ball = null;
    target.tv_resolution = null;
    target.btn_led = null;
    target.ll_tool = null;
    target.ll_land_tool = null;
    target.mConstraintLayout = null;
    target.btn_back = null;
    target.card_gun = null;
    target.card_ball = null;
    target.popupLayout = null;
    target.speakImgView = null;

    // Listeners are removed so that a view that outlives the binding can no longer call into the
    // activity.
    view7f0803b0.setOnClickListener(null);
    view7f0803b0 = null;
    view7f08008c.setOnClickListener(null);
    view7f08008c = null;
    view7f080084.setOnClickListener(null);
    view7f080084 = null;
  }
}
