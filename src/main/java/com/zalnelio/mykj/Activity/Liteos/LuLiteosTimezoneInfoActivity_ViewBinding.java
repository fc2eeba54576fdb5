/*
 * Connects the activity's mListView to the R.id.listview view, found either under the window's
 * decor view or under a supplied root, and clears it again on unbind. A second unbind throws
 * IllegalStateException because target is already null.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuLiteosTimezoneInfoActivity_ViewBinding implements Unbinder {
  private LuLiteosTimezoneInfoActivity target;

  public LuLiteosTimezoneInfoActivity_ViewBinding(LuLiteosTimezoneInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosTimezoneInfoActivity_ViewBinding(LuLiteosTimezoneInfoActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuLiteosTimezoneInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
