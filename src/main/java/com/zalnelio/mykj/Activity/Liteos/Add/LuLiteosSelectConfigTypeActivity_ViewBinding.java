/*
 * Finds the two option views in the config type screen's layout, assigns them to that activity's
 * fields and sends their clicks to selectConfigType through debouncing listeners. On unbind it
 * removes the listeners and clears the fields.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.liteos.LuLiteosNetConfigTypeView;

public class LuLiteosSelectConfigTypeActivity_ViewBinding implements Unbinder {
  private LuLiteosSelectConfigTypeActivity target;

  /**
   * Kept so unbind can detach the click listeners after the activity's fields are cleared.
   */
  private View qrcodeViewRef;
  private View voiceViewRef;

  public LuLiteosSelectConfigTypeActivity_ViewBinding(LuLiteosSelectConfigTypeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosSelectConfigTypeActivity_ViewBinding(
      final LuLiteosSelectConfigTypeActivity target, View source) {
    this.target = target;

    View view;
    // The view is looked up once, then cast for the field and reused for the listener, so both
    // refer to the same view.
    view = Utils.findRequiredView(source, R.id.qrcode_view, "field 'qrcode_view' and method 'selectConfigType'");
    target.qrcode_view = Utils.castView(view, R.id.qrcode_view, "field 'qrcode_view'", LuLiteosNetConfigTypeView.class);
    qrcodeViewRef = view;
    // The debouncing listener merges rapid repeated taps, so selectConfigType does not run twice
    // for one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectConfigType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.voice_view, "field 'voice_view' and method 'selectConfigType'");
    target.voice_view = Utils.castView(view, R.id.voice_view, "field 'voice_view'", LuLiteosNetConfigTypeView.class);
    voiceViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectConfigType(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LuLiteosSelectConfigTypeActivity target = this.target;
    // A second unbind throws instead of running again on the null references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrcode_view = null;
    target.voice_view = null;

    // Listeners are removed before the references are dropped, so later taps on views that are
    // still alive no longer reach the activity.
    qrcodeViewRef.setOnClickListener(null);
    qrcodeViewRef = null;
    voiceViewRef.setOnClickListener(null);
    voiceViewRef = null;
  }
}
