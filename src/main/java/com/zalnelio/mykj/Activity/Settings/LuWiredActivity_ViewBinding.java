/*
 * Binds LuWiredActivity's mListView to the ListView with id listview, looked up in the given view
 * or, by default, in the window's decor view. unbind clears the field and forgets the target, so a
 * second call throws IllegalStateException.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuWiredActivity_ViewBinding implements Unbinder {
  private LuWiredActivity target;

  public LuWiredActivity_ViewBinding(LuWiredActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuWiredActivity_ViewBinding(LuWiredActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuWiredActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
