/*
 * Binds LuLiteosRemoveAlarmActivity's mListView to the R.id.listview view found under a source
 * view, and sets that field back to null on unbind.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuLiteosRemoveAlarmActivity_ViewBinding implements Unbinder {
  private LuLiteosRemoveAlarmActivity target;

  public LuLiteosRemoveAlarmActivity_ViewBinding(LuLiteosRemoveAlarmActivity target) {
    // With no source view given, the window's decor view is the root of the search.
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosRemoveAlarmActivity_ViewBinding(LuLiteosRemoveAlarmActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuLiteosRemoveAlarmActivity target = this.target;
    // unbind works only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
