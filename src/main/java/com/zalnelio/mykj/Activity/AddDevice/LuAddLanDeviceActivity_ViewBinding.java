/*
 * ButterKnife binding for LuAddLanDeviceActivity. It finds R.id.listview in the given view, by
 * default the window's decor view, and assigns it to mListView, failing if the view is missing.
 * unbind clears both the field and its own target, so a second call throws IllegalStateException.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuAddLanDeviceActivity_ViewBinding implements Unbinder {
  private LuAddLanDeviceActivity target;

  public LuAddLanDeviceActivity_ViewBinding(LuAddLanDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuAddLanDeviceActivity_ViewBinding(LuAddLanDeviceActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuAddLanDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
