/*
 * Connects `LuLiteosDeviceInfoActivity`'s list view field to the view with id `listview`, taken
 * from the window's decor view or from a given root. `unbind` releases the field and rejects a
 * second call.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuLiteosDeviceInfoActivity_ViewBinding implements Unbinder {
  private LuLiteosDeviceInfoActivity target;

  public LuLiteosDeviceInfoActivity_ViewBinding(LuLiteosDeviceInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosDeviceInfoActivity_ViewBinding(LuLiteosDeviceInfoActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuLiteosDeviceInfoActivity target = this.target;
    // Fails loudly if bindings were already cleared, so `unbind` is single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
