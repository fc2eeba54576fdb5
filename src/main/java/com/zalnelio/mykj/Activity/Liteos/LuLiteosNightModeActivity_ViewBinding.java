/*
 * Binds the activity's list view: the constructors look up R.id.listview in the given view, by
 * default the window's decor view, and store it as mListView. unbind clears it and throws
 * IllegalStateException if called a second time.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuLiteosNightModeActivity_ViewBinding implements Unbinder {
  private LuLiteosNightModeActivity target;

  public LuLiteosNightModeActivity_ViewBinding(LuLiteosNightModeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosNightModeActivity_ViewBinding(LuLiteosNightModeActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuLiteosNightModeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
