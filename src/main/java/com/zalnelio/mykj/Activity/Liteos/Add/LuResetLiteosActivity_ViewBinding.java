/*
 * ButterKnife binding that finds the guide image in the activity's view tree and stores it in the
 * activity's field; unbind clears that field and marks the binding used up.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuResetLiteosActivity_ViewBinding implements Unbinder {
  private LuResetLiteosActivity target;

  public LuResetLiteosActivity_ViewBinding(LuResetLiteosActivity obj) {
    this(obj, obj.getWindow().getDecorView());
  }

  public LuResetLiteosActivity_ViewBinding(LuResetLiteosActivity target, View source) {
    this.target = target;

    // Throws if the guide image is missing or is not an ImageView.
    target.guide_imgview = Utils.findRequiredViewAsType(source, R.id.guide_imgview, "field 'guide_imgview'", ImageView.class);
  }

  @Override
  public void unbind() {
    LuResetLiteosActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    this.target = null;

    target.guide_imgview = null;
  }
}
