/*
 * Binds the settings list view of LuSystemSettingActivity from its layout and clears it on unbind;
 * a missing or wrongly typed list view makes binding throw.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuSystemSettingActivity_ViewBinding implements Unbinder {
  private LuSystemSettingActivity target;

  public LuSystemSettingActivity_ViewBinding(LuSystemSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuSystemSettingActivity_ViewBinding(LuSystemSettingActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuSystemSettingActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
