/*
 * Binds the ImageView with id qrcode_imgview into LuQRCodeConfigWiFiActivity.mQRCodeImgView and
 * fails with an exception if it is absent or not an ImageView; unbind clears the field once and
 * throws IllegalStateException on a repeated call.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuQRCodeConfigWiFiActivity_ViewBinding implements Unbinder {
  private LuQRCodeConfigWiFiActivity target;

  /**
   * Roots the lookup at the window decor view, so the layout must be set first.
   */
  public LuQRCodeConfigWiFiActivity_ViewBinding(LuQRCodeConfigWiFiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuQRCodeConfigWiFiActivity_ViewBinding(LuQRCodeConfigWiFiActivity target, View source) {
    this.target = target;

    target.mQRCodeImgView = Utils.findRequiredViewAsType(source, R.id.qrcode_imgview, "field 'mQRCodeImgView'", ImageView.class);
  }

  @Override
  public void unbind() {
    LuQRCodeConfigWiFiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQRCodeImgView = null;
  }
}
