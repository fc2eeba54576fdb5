/*
 * Looks up the ListView with id listview in the given root and stores it in
 * LuManuleAddActivity.mListView; unbind nulls that field, and a second unbind throws
 * IllegalStateException.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuManuleAddActivity_ViewBinding implements Unbinder {
  private LuManuleAddActivity target;

  /**
   * Uses the window decor view as root, so it must run after the layout is set.
   */
  public LuManuleAddActivity_ViewBinding(LuManuleAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuManuleAddActivity_ViewBinding(LuManuleAddActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuManuleAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
