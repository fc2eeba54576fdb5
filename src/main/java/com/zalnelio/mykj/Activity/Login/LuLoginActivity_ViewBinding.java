/*
 * Binds LuLoginActivity's account, password and location button views, and routes clicks on the
 * location button to showAreaDialog. The button view is kept in locationBtnView so unbind can
 * detach the click listener. unbind clears all three fields and throws IllegalStateException if
 * called a second time.
 */
package com.zalnelio.mykj.Activity.Login;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuCustomTextEditView;

public class LuLoginActivity_ViewBinding implements Unbinder {
  private LuLoginActivity target;

  /**
   * Kept only so unbind can remove the listener attached in the constructor.
   */
  private View locationBtnView;

  public LuLoginActivity_ViewBinding(LuLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuLoginActivity_ViewBinding(final LuLoginActivity target, View source) {
    this.target = target;

    target.mAccountView = Utils.findRequiredViewAsType(source, R.id.account_editview, "field 'mAccountView'", LuCustomTextEditView.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.pwd_editview, "field 'mPasswordView'", LuCustomTextEditView.class);
    View view;
    // The view is looked up once, then cast for the field and reused for the click listener.
    view = Utils.findRequiredView(source, R.id.location_btn, "field 'mLocationBtn' and method 'showAreaDialog'");
    target.mLocationBtn = Utils.castView(view, R.id.location_btn, "field 'mLocationBtn'", Button.class);
    locationBtnView = view;
    // Butterknife's DebouncingOnClickListener filters repeated clicks before calling
    // showAreaDialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showAreaDialog(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    LuLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAccountView = null;
    target.mPasswordView = null;
    target.mLocationBtn = null;

    locationBtnView.setOnClickListener(null);
    locationBtnView = null;
  }
}
