/*
 * A Butterknife binder for LuRouterModifyWiFiActivity. It finds the required ListView with id
 * R.id.listview in the window's decor view, or in a given source view, and assigns it to
 * mListView. unbind clears both the field and the stored target.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuRouterModifyWiFiActivity_ViewBinding implements Unbinder {
  private LuRouterModifyWiFiActivity target;

  public LuRouterModifyWiFiActivity_ViewBinding(LuRouterModifyWiFiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuRouterModifyWiFiActivity_ViewBinding(LuRouterModifyWiFiActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuRouterModifyWiFiActivity target = this.target;
    // Because target is nulled below, a second unbind throws instead of clearing the field twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
