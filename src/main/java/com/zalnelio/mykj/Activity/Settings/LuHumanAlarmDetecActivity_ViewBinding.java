/*
 * Links LuHumanAlarmDetecActivity's list view and schedule view to their layout ids and sets both
 * fields back to null on unbind. The one-argument constructor searches the activity's window decor
 * view. Both lookups are required, so a layout without listview or schedule_view fails at bind
 * time. Calling unbind a second time throws IllegalStateException.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.zalnelio_RecordScheduleView;

public class LuHumanAlarmDetecActivity_ViewBinding implements Unbinder {
  private LuHumanAlarmDetecActivity target;

  public LuHumanAlarmDetecActivity_ViewBinding(LuHumanAlarmDetecActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuHumanAlarmDetecActivity_ViewBinding(LuHumanAlarmDetecActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.scheduleView = Utils.findRequiredViewAsType(source, R.id.schedule_view, "field 'scheduleView'", zalnelio_RecordScheduleView.class);
  }

  @Override
  public void unbind() {
    LuHumanAlarmDetecActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.scheduleView = null;
  }
}
