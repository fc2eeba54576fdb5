/*
 * Binds LuDeviceTempPasswordActivity's mSecretTextview to the view with id secret_textview, then
 * clears it on unbind. Binding looks in the given source view, the window's decor view by default,
 * and fails at once if the view is missing or not a TextView.
 */
package com.zalnelio.mykj.Activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuDeviceTempPasswordActivity_ViewBinding implements Unbinder {
  private LuDeviceTempPasswordActivity target;

  public LuDeviceTempPasswordActivity_ViewBinding(LuDeviceTempPasswordActivity target) {
    // Uses the decor view as root, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LuDeviceTempPasswordActivity_ViewBinding(LuDeviceTempPasswordActivity target,
      View source) {
    this.target = target;

    target.mSecretTextview = Utils.findRequiredViewAsType(source, R.id.secret_textview, "field 'mSecretTextview'", TextView.class);
  }

  @Override
  public void unbind() {
    LuDeviceTempPasswordActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSecretTextview = null;
  }
}
