/*
 * Binds the result screen's six view fields to their layout IDs and clears them again. The
 * one-argument constructor looks views up under the activity window's decor view, and the
 * two-argument form takes any root view. Each lookup requires the view to exist with the named
 * type, so a layout missing one of these IDs fails during binding. unbind nulls every field and
 * drops the target.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuCustomTextEditView;

public class LuBindResultActivity_ViewBinding implements Unbinder {
  private LuBindResultActivity target;

  public LuBindResultActivity_ViewBinding(LuBindResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuBindResultActivity_ViewBinding(LuBindResultActivity target, View source) {
    this.target = target;

    target.mAliasEditView = Utils.findRequiredViewAsType(source, R.id.alias_editview, "field 'mAliasEditView'", LuCustomTextEditView.class);
    target.mFailedLayout = Utils.findRequiredViewAsType(source, R.id.failed_layout, "field 'mFailedLayout'", LinearLayout.class);
    target.mStateImgView = Utils.findRequiredViewAsType(source, R.id.guide_imgview, "field 'mStateImgView'", ImageView.class);
    target.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.confirm_button, "field 'mConfirmBtn'", Button.class);
    target.mIgnoreBtn = Utils.findRequiredViewAsType(source, R.id.ignore_button, "field 'mIgnoreBtn'", Button.class);
    target.mTipTextview = Utils.findRequiredViewAsType(source, R.id.tip_textview, "field 'mTipTextview'", TextView.class);
  }

  @Override
  public void unbind() {
    LuBindResultActivity target = this.target;
    // The target field doubles as the bound flag: null means unbind already ran, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAliasEditView = null;
    target.mFailedLayout = null;
    target.mStateImgView = null;
    target.mConfirmBtn = null;
    target.mIgnoreBtn = null;
    target.mTipTextview = null;
  }
}
