/*
 * Finds the list and the sleep-state image in the view tree, assigns them to the activity's
 * fields, and clears them on unbind; findRequiredViewAsType throws if a view is missing or has the
 * wrong type.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuSleepControlActivity_ViewBinding implements Unbinder {
  private LuSleepControlActivity target;

  /**
   * Binds against the window's decor view, so it must run after the layout has been set.
   */
  public LuSleepControlActivity_ViewBinding(LuSleepControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuSleepControlActivity_ViewBinding(LuSleepControlActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.iv_sleep_state = Utils.findRequiredViewAsType(source, R.id.iv_sleep_state, "field 'iv_sleep_state'", ImageView.class);
  }

  @Override
  public void unbind() {
    LuSleepControlActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.iv_sleep_state = null;
  }
}
