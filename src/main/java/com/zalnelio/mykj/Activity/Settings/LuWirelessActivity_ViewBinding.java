/*
 * Binds LuWirelessActivity's mListView to the ListView with id listview, looked up in the given
 * view or, by default, in the window's decor view. unbind sets the field to null and drops the
 * target, so calling it twice throws IllegalStateException.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuWirelessActivity_ViewBinding implements Unbinder {
  private LuWirelessActivity target;

  public LuWirelessActivity_ViewBinding(LuWirelessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuWirelessActivity_ViewBinding(LuWirelessActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuWirelessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
