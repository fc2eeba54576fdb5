/*
 * Looks up the list view in the activity's layout and stores it in mListView, failing if
 * R.id.listview is missing or is not a ListView. unbind clears that field and drops the activity,
 * and a second unbind throws IllegalStateException.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuRecordInfoV2Activity_ViewBinding implements Unbinder {
  private LuRecordInfoV2Activity target;

  public LuRecordInfoV2Activity_ViewBinding(LuRecordInfoV2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuRecordInfoV2Activity_ViewBinding(LuRecordInfoV2Activity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuRecordInfoV2Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
