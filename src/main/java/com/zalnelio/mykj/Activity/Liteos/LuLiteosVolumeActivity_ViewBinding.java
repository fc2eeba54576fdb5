/*
 * Binds the activity's list view by id and clears it on unbind. The one-argument constructor
 * searches the window's decor view, and a second unbind throws IllegalStateException because
 * target is already null.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuLiteosVolumeActivity_ViewBinding implements Unbinder {
  private LuLiteosVolumeActivity target;

  public LuLiteosVolumeActivity_ViewBinding(LuLiteosVolumeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosVolumeActivity_ViewBinding(LuLiteosVolumeActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuLiteosVolumeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
