/*
 * Binds LuTimerCaptureActivity's list view from the layout's listview id, which throws if that
 * view is missing, and clears it again on unbind. A second unbind throws, because the first one
 * nulls the stored target.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuTimerCaptureActivity_ViewBinding implements Unbinder {
  private LuTimerCaptureActivity target;

  public LuTimerCaptureActivity_ViewBinding(LuTimerCaptureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuTimerCaptureActivity_ViewBinding(LuTimerCaptureActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuTimerCaptureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
