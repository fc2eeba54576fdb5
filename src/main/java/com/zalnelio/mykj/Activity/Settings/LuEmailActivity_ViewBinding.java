/*
 * Binds LuEmailActivity's list view by looking up R.id.listview under a root view, and clears it
 * on unbind. Without a given root, the decor view of the activity's window is searched; a second
 * unbind throws IllegalStateException because the first one set target to null.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuEmailActivity_ViewBinding implements Unbinder {
  private LuEmailActivity target;

  public LuEmailActivity_ViewBinding(LuEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuEmailActivity_ViewBinding(LuEmailActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuEmailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
