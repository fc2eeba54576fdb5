/*
 * Connects LuPIRDetectConfigActivity to its layout by finding R.id.listview in the window's decor
 * view and assigning it to mListView; unbind clears that field and may run only once.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnelio.mykj.R;

public class LuPIRDetectConfigActivity_ViewBinding implements Unbinder {
  private LuPIRDetectConfigActivity target;

  public LuPIRDetectConfigActivity_ViewBinding(LuPIRDetectConfigActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LuPIRDetectConfigActivity_ViewBinding(LuPIRDetectConfigActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LuPIRDetectConfigActivity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
