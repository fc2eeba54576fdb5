/*
 * Finds the QR code image view in the QR code screen's layout and assigns it to that activity's
 * field, then clears it on unbind.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuLiteosQRCodeConfigWiFiActivity_ViewBinding implements Unbinder {
  private LuLiteosQRCodeConfigWiFiActivity target;

  public LuLiteosQRCodeConfigWiFiActivity_ViewBinding(LuLiteosQRCodeConfigWiFiActivity target) {
    // The decor view root needs the activity's content view to be set already.
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosQRCodeConfigWiFiActivity_ViewBinding(LuLiteosQRCodeConfigWiFiActivity target,
      View source) {
    this.target = target;

    target.mQRCodeImgView = Utils.findRequiredViewAsType(source, R.id.qrcode_imgview, "field 'mQRCodeImgView'", ImageView.class);
  }

  @Override
  public void unbind() {
    LuLiteosQRCodeConfigWiFiActivity target = this.target;
    // Calling unbind a second time throws instead of clearing the field again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQRCodeImgView = null;
  }
}
