/*
 * Binds the list view of LuIRCutActivity by R.id.listview, found from the decor view or from a
 * given root. unbind sets the field back to null and throws IllegalStateException if called twice.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuIRCutActivity_ViewBinding implements Unbinder {
  private LuIRCutActivity target;

  public LuIRCutActivity_ViewBinding(LuIRCutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuIRCutActivity_ViewBinding(LuIRCutActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuIRCutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail.
    this.target = null;

    target.mListView = null;
  }
}
