/*
 * Binds the list view of LuDiskInfoActivity from a view tree and clears it again. The one-argument
 * constructor searches the window's decor view, and unbind may run once: a second call throws
 * IllegalStateException because target is already null.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuDiskInfoActivity_ViewBinding implements Unbinder {
  private LuDiskInfoActivity target;

  public LuDiskInfoActivity_ViewBinding(LuDiskInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuDiskInfoActivity_ViewBinding(LuDiskInfoActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuDiskInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
