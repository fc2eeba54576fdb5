/*
 * Binds the account_editview view of LuInputAccountActivity into its mAccountView field and clears
 * it again on unbind. The one-argument constructor searches the activity's decor view. unbind can
 * run once; a second call finds target null and throws IllegalStateException.
 */
package com.zalnelio.mykj.Activity.Login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuCustomTextEditView;

public class LuInputAccountActivity_ViewBinding implements Unbinder {
  private LuInputAccountActivity target;

  public LuInputAccountActivity_ViewBinding(LuInputAccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuInputAccountActivity_ViewBinding(LuInputAccountActivity target, View source) {
    this.target = target;

    target.mAccountView = Utils.findRequiredViewAsType(source, R.id.account_editview, "field 'mAccountView'", LuCustomTextEditView.class);
  }

  @Override
  public void unbind() {
    LuInputAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAccountView = null;
  }
}
