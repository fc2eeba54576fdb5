/*
 * Binds the activity's list view and schedule view to their layout views by id, searching the
 * window's decor view unless another root is given. unbind clears both fields, and a second call
 * throws IllegalStateException.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.zalnelio_RecordScheduleView;

public class LuHumanDetecActivity_ViewBinding implements Unbinder {
  private LuHumanDetecActivity target;

  public LuHumanDetecActivity_ViewBinding(LuHumanDetecActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuHumanDetecActivity_ViewBinding(LuHumanDetecActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when a view is missing or has another type, and it names the
    // field in the message.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.scheduleView = Utils.findRequiredViewAsType(source, R.id.schedule_view, "field 'scheduleView'", zalnelio_RecordScheduleView.class);
  }

  @Override
  public void unbind() {
    LuHumanDetecActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.scheduleView = null;
  }
}
