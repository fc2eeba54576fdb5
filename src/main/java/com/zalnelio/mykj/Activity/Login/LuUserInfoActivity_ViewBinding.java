/*
 * Binds LuUserInfoActivity's list view from its layout and clears it again. The one-argument
 * constructor searches the window's decor view, and findRequiredViewAsType fails when
 * R.id.listview is absent or is not a ListView. unbind nulls the field and rejects a second call.
 */
package com.zalnelio.mykj.Activity.Login;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuUserInfoActivity_ViewBinding implements Unbinder {
  private LuUserInfoActivity target;

  public LuUserInfoActivity_ViewBinding(LuUserInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuUserInfoActivity_ViewBinding(LuUserInfoActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuUserInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
