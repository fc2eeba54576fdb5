/*
 * Binds the mirror screen's Monitor video view into the activity's mMonitor field, and nulls it
 * again in unbind. The single-argument constructor searches from the window's decor view.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.zalnelio.mykj.R;

public class LuLiteosMirrorActivity_ViewBinding implements Unbinder {
  private LuLiteosMirrorActivity target;

  public LuLiteosMirrorActivity_ViewBinding(LuLiteosMirrorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosMirrorActivity_ViewBinding(LuLiteosMirrorActivity target, View source) {
    this.target = target;

    // This throws if monitor_view is missing or is not a Monitor.
    target.mMonitor = Utils.findRequiredViewAsType(source, R.id.monitor_view, "field 'mMonitor'", Monitor.class);
  }

  @Override
  public void unbind() {
    LuLiteosMirrorActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMonitor = null;
  }
}
