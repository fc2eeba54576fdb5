/*
 * ButterKnife binding that finds R.id.listview in the activity's decor view, assigns it to
 * mListView and clears it on unbind.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuPIRAlarmConfigActivity_ViewBinding implements Unbinder {
  private LuPIRAlarmConfigActivity target;

  public LuPIRAlarmConfigActivity_ViewBinding(LuPIRAlarmConfigActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuPIRAlarmConfigActivity_ViewBinding(LuPIRAlarmConfigActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuPIRAlarmConfigActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
