/*
 * Wires the three option views of LuSelectConfigTypeActivity. Each is looked up by id, cast to
 * LuNetConfigTypeView, stored in the activity, and given a click listener that calls
 * selectConfigType with the clicked view. The views are also kept here so unbind can remove their
 * listeners after clearing the activity's fields.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuNetConfigTypeView;

public class LuSelectConfigTypeActivity_ViewBinding implements Unbinder {
  private LuSelectConfigTypeActivity target;

  /**
   * Kept only so unbind can detach the listeners.
   */
  private View qrcodeClickView;
  private View apClickView;
  private View bleClickView;

  public LuSelectConfigTypeActivity_ViewBinding(LuSelectConfigTypeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuSelectConfigTypeActivity_ViewBinding(final LuSelectConfigTypeActivity target, View source) {
    this.target = target;

    // A lookup fails with an exception if the view is missing or is not a LuNetConfigTypeView; the
    // message names both the field and the method that need it.
    View view;
    view = Utils.findRequiredView(source, R.id.qrcode_view, "field 'qrcodeView' and method 'selectConfigType'");
    target.qrcodeView = Utils.castView(view, R.id.qrcode_view, "field 'qrcodeView'", LuNetConfigTypeView.class);
    qrcodeClickView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous click's re-enable
    // has run, so a fast double tap calls selectConfigType once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectConfigType(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ap_view, "field 'apView' and method 'selectConfigType'");
    target.apView = Utils.castView(view, R.id.ap_view, "field 'apView'", LuNetConfigTypeView.class);
    apClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectConfigType(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ble_view, "field 'bleView' and method 'selectConfigType'");
    target.bleView = Utils.castView(view, R.id.ble_view, "field 'bleView'", LuNetConfigTypeView.class);
    bleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectConfigType(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LuSelectConfigTypeActivity target = this.target;
    // A second unbind throws; target is cleared first so this check works on the next call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrcodeView = null;
    target.apView = null;
    target.bleView = null;

    // Removing the listeners stops the views from still calling into the activity after unbind.
    qrcodeClickView.setOnClickListener(null);
    qrcodeClickView = null;
    apClickView.setOnClickListener(null);
    apClickView = null;
    bleClickView.setOnClickListener(null);
    bleClickView = null;
  }
}
