/*
 * Binds the four views of the binding-progress screen to fields of LuBindingDeviceActivity: the
 * donut progress and three state views for router connection, binding and device connection.
 * Construction without a root searches the window's decor view. Each lookup fails if its ID is
 * absent or has another type. unbind clears the fields once and throws if it is called again after
 * the target is cleared.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuBindingDeviceStateView;
import com.zalnelio.mykj.View.LuDonutProgress;

public class LuBindingDeviceActivity_ViewBinding implements Unbinder {
  private LuBindingDeviceActivity target;

  public LuBindingDeviceActivity_ViewBinding(LuBindingDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuBindingDeviceActivity_ViewBinding(LuBindingDeviceActivity target, View source) {
    this.target = target;

    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.donut_progress, "field 'mProgressView'", LuDonutProgress.class);
    target.mConnectRouterView = Utils.findRequiredViewAsType(source, R.id.connect_router_view, "field 'mConnectRouterView'", LuBindingDeviceStateView.class);
    target.mBindDeviceView = Utils.findRequiredViewAsType(source, R.id.bind_device_view, "field 'mBindDeviceView'", LuBindingDeviceStateView.class);
    target.mConnectDeviceView = Utils.findRequiredViewAsType(source, R.id.connect_device_view, "field 'mConnectDeviceView'", LuBindingDeviceStateView.class);
  }

  @Override
  public void unbind() {
    LuBindingDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.mConnectRouterView = null;
    target.mBindDeviceView = null;
    target.mConnectDeviceView = null;
  }
}
