/*
 * Connects the activity's three password fields to their views by layout id and clears them again
 * on unbind. It does not read or change what the fields contain.
 */
package com.zalnelio.mykj.Activity.Login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuCustomTextEditView;

public class LuModifyLoginPwdActivity_ViewBinding implements Unbinder {
  private LuModifyLoginPwdActivity target;

  public LuModifyLoginPwdActivity_ViewBinding(LuModifyLoginPwdActivity target) {
    // With no source view given, the lookup uses the activity's decor view, so the content view
    // must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public LuModifyLoginPwdActivity_ViewBinding(LuModifyLoginPwdActivity target, View source) {
    this.target = target;

    target.mOldPwdView = Utils.findRequiredViewAsType(source, R.id.oldpwd_editview, "field 'mOldPwdView'", LuCustomTextEditView.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.newpwd_editview, "field 'mPasswordView'", LuCustomTextEditView.class);
    target.mConfirmPwdView = Utils.findRequiredViewAsType(source, R.id.confirmpwd_editview, "field 'mConfirmPwdView'", LuCustomTextEditView.class);
  }

  @Override
  public void unbind() {
    LuModifyLoginPwdActivity target = this.target;
    // Unbinding a second time throws, because the target is cleared here on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOldPwdView = null;
    target.mPasswordView = null;
    target.mConfirmPwdView = null;
  }
}
