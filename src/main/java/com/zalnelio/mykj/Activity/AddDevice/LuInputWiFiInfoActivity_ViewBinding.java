/*
 * Binds the SSID and password EditText fields and the show-password ImageButton of
 * LuInputWiFiInfoActivity by view id, and clears them again on unbind; a missing view or a view of
 * another type makes binding fail with an exception.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuInputWiFiInfoActivity_ViewBinding implements Unbinder {
  private LuInputWiFiInfoActivity target;

  /**
   * Searches the activity's whole window decor view, so the content view must already be set when
   * this runs.
   */
  public LuInputWiFiInfoActivity_ViewBinding(LuInputWiFiInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuInputWiFiInfoActivity_ViewBinding(LuInputWiFiInfoActivity target, View source) {
    this.target = target;

    target.mSSIDEdittext = Utils.findRequiredViewAsType(source, R.id.ssid_editview, "field 'mSSIDEdittext'", EditText.class);
    target.mPwdEdittext = Utils.findRequiredViewAsType(source, R.id.pwd_editview, "field 'mPwdEdittext'", EditText.class);
    target.showPwdBtn = Utils.findRequiredViewAsType(source, R.id.show_pwd_btn, "field 'showPwdBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    LuInputWiFiInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSSIDEdittext = null;
    target.mPwdEdittext = null;
    target.showPwdBtn = null;
  }
}
