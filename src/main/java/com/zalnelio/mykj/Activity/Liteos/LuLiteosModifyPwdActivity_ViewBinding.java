/*
 * Attaches the activity's three password EditText fields to views found under a root view. Each id
 * must exist and be an EditText or lookup fails. unbind clears the fields and can run once per
 * binding.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuLiteosModifyPwdActivity_ViewBinding implements Unbinder {
  private LuLiteosModifyPwdActivity target;

  public LuLiteosModifyPwdActivity_ViewBinding(LuLiteosModifyPwdActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosModifyPwdActivity_ViewBinding(LuLiteosModifyPwdActivity target, View source) {
    this.target = target;

    target.edittext_old_pwd = Utils.findRequiredViewAsType(source, R.id.edittext_old_pwd, "field 'edittext_old_pwd'", EditText.class);
    target.edittext_new_pwd = Utils.findRequiredViewAsType(source, R.id.edittext_new_pwd, "field 'edittext_new_pwd'", EditText.class);
    target.edittext_confirm_pwd = Utils.findRequiredViewAsType(source, R.id.edittext_confirm_pwd, "field 'edittext_confirm_pwd'", EditText.class);
  }

  @Override
  public void unbind() {
    LuLiteosModifyPwdActivity target = this.target;
    // target is nulled after the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edittext_old_pwd = null;
    target.edittext_new_pwd = null;
    target.edittext_confirm_pwd = null;
  }
}
