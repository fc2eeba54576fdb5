/*
 * Binds the activity's list view and schedule view fields to the views with those ids. The views
 * are looked up in the window's decor view unless another root view is passed, and unbind sets
 * both fields back to null.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.zalnelio_RecordScheduleView;

public class LuRecordInfoActivity_ViewBinding implements Unbinder {
  private LuRecordInfoActivity target;

  public LuRecordInfoActivity_ViewBinding(LuRecordInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuRecordInfoActivity_ViewBinding(LuRecordInfoActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.scheduleView = Utils.findRequiredViewAsType(source, R.id.schedule_view, "field 'scheduleView'", zalnelio_RecordScheduleView.class);
  }

  @Override
  public void unbind() {
    LuRecordInfoActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.scheduleView = null;
  }
}
