/*
 * Binds the view with id listview into LuPowerManageActivity's mListView. The one-argument
 * constructor looks the view up in the window's decor view, so the content view must already be
 * set.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuPowerManageActivity_ViewBinding implements Unbinder {
  private LuPowerManageActivity target;

  public LuPowerManageActivity_ViewBinding(LuPowerManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuPowerManageActivity_ViewBinding(LuPowerManageActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuPowerManageActivity target = this.target;
    // unbind clears target on its first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
