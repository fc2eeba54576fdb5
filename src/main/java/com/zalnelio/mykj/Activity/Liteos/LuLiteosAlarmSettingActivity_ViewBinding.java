/*
 * ButterKnife binding for the settings activity: the constructor finds the ListView with id
 * listview in the given view, or by default in the window's decor view, and stores it in the
 * activity. unbind sets that field back to null.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuLiteosAlarmSettingActivity_ViewBinding implements Unbinder {
  private LuLiteosAlarmSettingActivity target;

  public LuLiteosAlarmSettingActivity_ViewBinding(LuLiteosAlarmSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuLiteosAlarmSettingActivity_ViewBinding(LuLiteosAlarmSettingActivity target,
      View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuLiteosAlarmSettingActivity target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
