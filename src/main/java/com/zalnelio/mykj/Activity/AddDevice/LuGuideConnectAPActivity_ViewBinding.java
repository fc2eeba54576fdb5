/*
 * Binds the four views of the access-point guide screen to LuGuideConnectAPActivity's fields. With
 * no root given it searches the window's decor view, and any missing or mistyped ID makes binding
 * fail. unbind nulls the fields and the target, so a repeated call throws IllegalStateException.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuGuideConnectAPActivity_ViewBinding implements Unbinder {
  private LuGuideConnectAPActivity target;

  public LuGuideConnectAPActivity_ViewBinding(LuGuideConnectAPActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuGuideConnectAPActivity_ViewBinding(LuGuideConnectAPActivity target, View source) {
    this.target = target;

    target.mStateTextview = Utils.findRequiredViewAsType(source, R.id.state_textview, "field 'mStateTextview'", TextView.class);
    target.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.confirm_button, "field 'mConfirmBtn'", Button.class);
    // state_imageview backs mStateImgView, whose icon checkDeviceWithTip swaps between the checked
    // and warning images.
    target.mStateImgView = Utils.findRequiredViewAsType(source, R.id.state_imageview, "field 'mStateImgView'", ImageView.class);
    target.mGuideTextview = Utils.findRequiredViewAsType(source, R.id.guide_textview, "field 'mGuideTextview'", TextView.class);
  }

  @Override
  public void unbind() {
    LuGuideConnectAPActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStateTextview = null;
    target.mConfirmBtn = null;
    target.mStateImgView = null;
    target.mGuideTextview = null;
  }
}
