/*
 * Finds the SSID field, the password field and the eye button in the Wi-Fi info screen's layout
 * and assigns them to that activity's fields, then sets those fields back to null on unbind.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuLiteosInputWiFiInfoActivity_ViewBinding implements Unbinder {
  private LuLiteosInputWiFiInfoActivity target;

  public LuLiteosInputWiFiInfoActivity_ViewBinding(LuLiteosInputWiFiInfoActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosInputWiFiInfoActivity_ViewBinding(LuLiteosInputWiFiInfoActivity target,
      View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is missing or has
    // the wrong type.
    target.mSSIDEdittext = Utils.findRequiredViewAsType(source, R.id.ssid_editview, "field 'mSSIDEdittext'", EditText.class);
    target.mPwdEdittext = Utils.findRequiredViewAsType(source, R.id.pwd_editview, "field 'mPwdEdittext'", EditText.class);
    target.showPwdBtn = Utils.findRequiredViewAsType(source, R.id.show_pwd_btn, "field 'showPwdBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    LuLiteosInputWiFiInfoActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSSIDEdittext = null;
    target.mPwdEdittext = null;
    target.showPwdBtn = null;
  }
}
