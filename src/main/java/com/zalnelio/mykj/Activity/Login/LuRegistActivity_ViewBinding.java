/*
 * Connects LuRegistActivity's eight view fields to views found by id under a source view, and
 * clears them again in unbind.
 */
package com.zalnelio.mykj.Activity.Login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuCustomTextEditView;

public class LuRegistActivity_ViewBinding implements Unbinder {
  private LuRegistActivity target;

  public LuRegistActivity_ViewBinding(LuRegistActivity target) {
    // Uses the window's decor view as the source, so lookups cover the whole content and work only
    // after the layout has been set.
    this(target, target.getWindow().getDecorView());
  }

  public LuRegistActivity_ViewBinding(LuRegistActivity target, View source) {
    this.target = target;

    // Each lookup is required: ButterKnife throws if the id is missing or the view is not the
    // expected type, and the quoted field name appears in that error.
    target.mAccountView = Utils.findRequiredViewAsType(source, R.id.account_editview, "field 'mAccountView'", LuCustomTextEditView.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.pwd_editview, "field 'mPasswordView'", LuCustomTextEditView.class);
    target.mConfirmPwdView = Utils.findRequiredViewAsType(source, R.id.confirm_pwd_editview, "field 'mConfirmPwdView'", LuCustomTextEditView.class);
    target.mIdentifyView = Utils.findRequiredViewAsType(source, R.id.identify_editview, "field 'mIdentifyView'", LuCustomTextEditView.class);
    target.mImageCodeView = Utils.findRequiredViewAsType(source, R.id.image_code_editview, "field 'mImageCodeView'", LuCustomTextEditView.class);
    target.mIdentifyBtn = Utils.findRequiredViewAsType(source, R.id.identify_button, "field 'mIdentifyBtn'", Button.class);
    target.mImgCodeImageview = Utils.findRequiredViewAsType(source, R.id.image_code_imageview, "field 'mImgCodeImageview'", ImageView.class);
    target.confirm_button = Utils.findRequiredViewAsType(source, R.id.confirm_button, "field 'confirm_button'", Button.class);
  }

  @Override
  public void unbind() {
    LuRegistActivity target = this.target;
    // A second unbind fails loudly instead of silently nulling fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the next unbind call reaches the
    // check above.
    this.target = null;

    target.mAccountView = null;
    target.mPasswordView = null;
    target.mConfirmPwdView = null;
    target.mIdentifyView = null;
    target.mImageCodeView = null;
    target.mIdentifyBtn = null;
    target.mImgCodeImageview = null;
    target.confirm_button = null;
  }
}
