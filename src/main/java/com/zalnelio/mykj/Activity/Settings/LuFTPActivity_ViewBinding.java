/*
 * Links LuFTPActivity's list view to its layout id and clears it again on unbind. The one-argument
 * constructor searches the activity's window decor view. A missing listview fails at bind time,
 * and a second unbind throws IllegalStateException.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuFTPActivity_ViewBinding implements Unbinder {
  private LuFTPActivity target;

  public LuFTPActivity_ViewBinding(LuFTPActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuFTPActivity_ViewBinding(LuFTPActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuFTPActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
