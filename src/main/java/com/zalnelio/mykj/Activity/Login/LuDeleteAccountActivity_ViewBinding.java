/*
 * ButterKnife binding that finds the tip text and confirm button in the activity's view tree,
 * stores the text view in the activity and routes confirm clicks to confirmBtnAction through a
 * debouncing listener; unbind clears the field and removes the listener.
 */
package com.zalnelio.mykj.Activity.Login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuDeleteAccountActivity_ViewBinding implements Unbinder {
  private LuDeleteAccountActivity target;

  /**
   * Kept only so unbind can detach the click listener; the button itself is not stored in the
   * activity.
   */
  private View btnConfirmView;

  public LuDeleteAccountActivity_ViewBinding(LuDeleteAccountActivity obj) {
    this(obj, obj.getWindow().getDecorView());
  }

  public LuDeleteAccountActivity_ViewBinding(final LuDeleteAccountActivity target, View source) {
    this.target = target;

    View view;
    target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
    // Throws if the confirm button id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirmBtnAction'");

    btnConfirmView = view;

    // The debouncing listener drops clicks that follow too quickly, which helps keep a double tap
    // from starting the registration screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View obj) {
       target.confirmBtnAction( obj);
      }
    });
  }

  @Override
  public void unbind() {
    LuDeleteAccountActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    this.target = null;

    target.tv_tip = null;

    // Removing the listener drops the button's reference to the activity.
    btnConfirmView.setOnClickListener(null);

    btnConfirmView = null;
  }
}
